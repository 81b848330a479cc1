/*
 * Takes a video path, saves it as the preview path, and opens the system live wallpaper picker
 * aimed at MyWallpaperService. Before Jelly Bean it opens the general chooser instead. Only a
 * RESULT_OK from that picker saves the path as the current wallpaper video and sends
 * ACTION_VIDEO_CHANGE. The activity finishes in every case, so it shows no screen of its own.
 */
package oneapp.touch.lwp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SetWallpaperActivity extends Activity {
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    final int REQUEST_SET_LIVE_WALLPAPER = 1001;
    String videoPath;

    SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A missing extra gives an empty path.
        videoPath = getIntent().getExtras().getString(EXTRA_VIDEO_PATH, "");
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only the preview key is written here; the live key is written after the user confirms in
        // the picker.
        sharedPrefs.edit().putString("PREF_CURRENT_VIDEO_PATH_PREVIEW", videoPath).apply();
        Intent intent = new Intent();
        final int sdkVersion = Build.VERSION.SDK_INT;
        // The component extra preselects this app's wallpaper service; older releases only offer
        // the general chooser.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String pkg = MyWallpaperService.class.getPackage().getName();
            String cls = MyWallpaperService.class.getCanonicalName();
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(pkg, cls));
        } else {
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves PREF_CURRENT_VIDEO_PATH unchanged and sends no broadcast.
        if (requestCode == REQUEST_SET_LIVE_WALLPAPER && resultCode == RESULT_OK) {
            sharedPrefs.edit().putString("PREF_CURRENT_VIDEO_PATH", videoPath).apply();
            Intent changeWall = new Intent("ACTION_VIDEO_CHANGE");
            sendBroadcast(changeWall);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }
}
