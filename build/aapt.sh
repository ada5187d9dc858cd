#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, then makes R (for the app and every library
# package, final ids) and the resource APK with Debian's aapt, and points Robolectric at that APK.
set -e
cd "$(dirname "$0")/.."
target=$PWD/target
libraries=() packages=()
for kind in main test; do
    classes=$target/classes
    [ $kind = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aar/$kind/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
        [ $kind = main ] && [ -d "$dir/res" ] && libraries+=(-S "$dir/res")
        [ $kind = main ] && [ -s "$dir/R.txt" ] &&
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    done
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libraries[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
    -J "$target/generated-sources/r" -F "$target/app.apk"
echo "android_resource_apk=$target/app.apk" > "$target/test-classes/com/android/tools/test_config.properties"
