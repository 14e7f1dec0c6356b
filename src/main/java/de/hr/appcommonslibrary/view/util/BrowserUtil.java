/*
 * Opens a URL with a two-step fallback: first as a Custom Tab, then, if that throws, through a
 * generic ACTION_VIEW intent, and if that also throws, it shows a long Toast instead. Each failure
 * is logged with its exception.
 */
package de.hr.appcommonslibrary.view.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

public class BrowserUtil {

    public static void openInBrowser(Context context, String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            // Uri.parse sits inside the try, so an exception from parsing or from launching leads
            // to the external-browser fallback.
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            Log.e(BrowserUtil.class.getName(), "Link konnte nicht im Browser geöffnet werden", e);
            openInExternalBrowser(context, url);
        }
    }

    private static void openInExternalBrowser(Context context, String url) {
        Intent openURL;
        try {
            openURL = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url));
            context.startActivity(openURL);
        } catch (Exception e) {
            Log.e(BrowserUtil.class.getName(), "Externer Link konnte nicht geöffnet werden", e);
            Toast.makeText(context, "Link kann leider nicht geöffnet werden", Toast.LENGTH_LONG).show();
        }
    }
}
