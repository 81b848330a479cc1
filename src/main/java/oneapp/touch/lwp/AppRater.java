/*
 * Builds and shows a two-button rating dialog. The positive button sends the user to this app's
 * store listing, trying the store app first and a browser page second. The negative button only
 * closes the dialog.
 */
package oneapp.touch.lwp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app. Rate opens this app's store page; the other button closes the
 * dialog.
 */
public class AppRater {

    public static void rateNow(final Context mContext) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        String packagename = mContext.getPackageName();
                        // The market: scheme is handled by a store app when one is installed.
                        // Without one, startActivity throws ActivityNotFoundException and the web
                        // listing for the same package is opened instead.
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packagename)));
                        } catch (ActivityNotFoundException e) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing is recorded, so a later call shows the prompt again.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
