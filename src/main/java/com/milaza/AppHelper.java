/*
 * Holds helper operations bound to one Context: seek and clock math for the player, a feedback
 * email draft, an interstitial ad and the store listing. Only showInterstitialAd keeps state,
 * replacing interstitialAd on each call. Activities start with FLAG_ACTIVITY_NEW_TASK, which a
 * non-activity Context such as the application context from SongPlayActivity needs.
 */
package com.milaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AppHelper {
    private final Context context;
    private InterstitialAd interstitialAd;

    public AppHelper(Context context) {
        this.context = context;
    }

    /**
     * Fills "%s (%s)" with versionName and "Android " plus the release, e.g. "1.2 (Android 10)";
     * if the package lookup fails, the unfilled template is returned.
     */
    private String getVersionInfo() {
        String versionInfo = "%s (%s)";
        PackageInfo packageInfo;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionInfo = String.format(versionInfo, packageInfo.versionName, "Android " + Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * Progress is a percentage and the duration is cut to whole seconds first: progress 50 of
     * 125500 ms gives 125 s, then 62.5, truncated to 62, returning 62000.
     */
    public int computeSeekPosition(int progress, int totalDuration) {
        int totalDurationInSeconds = totalDuration / 1000;
        int progressInSeconds = (int) ((double) progress / 100 * totalDurationInSeconds);
        return progressInSeconds * 1000;
    }

    /**
     * Hours show only when non-zero, minutes are unpadded and seconds are padded to two digits:
     * 3725000 ms gives "1:2:05" and 65000 ms gives "1:05".
     */
    public String formatTime(long time) {
        String timeString = "";
        int hours = (int) (time / 1000 / 3600);
        int mins = (int) (time / 1000 % 3600) / 60;
        int secs = (int) (time / 1000 % 3600 % 60);
        if (hours > 0) {
            timeString = hours + ":";
        }
        timeString += mins + ":" + (secs < 10 ? "0" + secs : "" + secs);
        return timeString;
    }

    public void sendFeedback() {
        String version = getVersionInfo();
        // ACTION_SENDTO with a bare mailto: URI offers only email apps; the recipient comes from
        // EXTRA_EMAIL.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                context.getString(R.string.email_id)});
        emailIntent.putExtra(
                Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + " Feedback: " + version);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(context, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "video", in any case, picks the video unit id; any other value picks the text-and-image one.
     * The listener shows the ad once it loads.
     */
    public void showInterstitialAd(String adType) {
        interstitialAd = new InterstitialAd(context);
        if (adType.equalsIgnoreCase("video")) {
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id_video));
        } else {
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id_text_image));
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override

            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

        });
    }

    /**
     * The market: scheme goes to the store app; if nothing handles it, the same listing opens over
     * https.
     */
    public void rateApp() {
        String packageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("https://play.google.com/store/apps/details?" + "id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
