/*
 * Drives the main screen's two tabs through Robolectric: the online tab (OneFragment), whose grid
 * lists served videos, downloads one on tap with a progress dialog and opens one already on disk,
 * and the my videos tab (TwoFragment), which lists local videos newest first and deletes one after
 * a confirm. Each test seeds files under App's folders and the PREF_TOTAL_VIDEOS count before
 * SimpleTabsActivity is built, and checks the grids right after setup. ServerRule's settle and
 * drain calls come before any check on loaded images or finished background work.
 */
package oneapp.touch.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The online wallpapers tab and the my videos tab. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTabsTest {
    @Rule
    public ServerRule servers = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the first attached fragment of the given type; if none matches it throws an
     * AssertionError naming the type, failing the test rather than returning null.
     */
    private <T extends Fragment> T tab(SimpleTabsActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Builds a fresh cell with no recycled view, so the result follows the adapter's current data
     * rather than a child already on screen, and returns the visibility of that cell's download
     * badge.
     */
    private static int badge(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.img_download).getVisibility();
    }

    @Test
    public void onlineTabDownloadsWithProgressAndOpensDownloadedVideos() throws Exception {
        servers.videos(3);
        // The count the online grid uses; with 3 the adapter is expected to hold three cells.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_TOTAL_VIDEOS", 3).commit();
        File gallery = new File(App.videoGalleryDirpath);
        gallery.mkdirs();
        // Only 1.mp4 exists in the gallery, so video 1 counts as downloaded and video 0 does not:
        // the badge is expected shown at position 0 and gone at position 1.
        new File(gallery, "1.mp4").createNewFile();
        String zero = new File(gallery, "0.mp4").getPath();
        // Lets reading size, duration and a frame from the downloaded 0.mp4 succeed under the
        // shadow retriever; the frame time of 500000 microseconds is the midpoint of the 1000 ms
        // duration, and the check after the download expects a non-empty 0.jpg.
        ShadowMediaMetadataRetriever.addMetadata(zero, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(zero, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(zero, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(zero, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        SimpleTabsActivity activity = Robolectric.setupActivity(SimpleTabsActivity.class);
        OneFragment one = tab(activity, OneFragment.class);
        GridView grid = one.server_wallpaper;
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, badge(grid, 0));
        assertEquals(View.GONE, badge(grid, 1));
        ServerRule.settle();
        // The third cell's image is expected to be Picasso's drawable, compared by class name,
        // once settle has run.
        assertEquals("PicassoDrawable", ((ImageView) grid.getChildAt(2).findViewById(R.id.img_display))
                .getDrawable().getClass().getSimpleName());

        // Tapping position 0, not yet on disk, starts a download; after drain the file, its
        // thumbnail, a full 360 degree progress arc, the dialog's 100/100 text and a gone badge
        // are all expected.
        grid.performItemClick(null, 0, 0);
        ServerRule.drain();
        assertEquals(20000, new File(zero).length());
        assertTrue(new File(gallery, "0.jpg").length() > 0);
        assertEquals(360f, one.bar.getSweepAngle(), 0.01f);
        assertEquals("100/100", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.progressDisplay)).getText().toString());
        assertEquals(View.GONE, badge(one.server_wallpaper, 0));

        // Position 1 is already on disk, so the tap starts SetWallpaperActivity with that file's
        // path instead of downloading.
        grid.performItemClick(null, 1, 1);
        Intent set = ServerRule.next(activity, SetWallpaperActivity.class.getName());
        assertEquals(new File(gallery, "1.mp4").getPath(), set.getStringExtra(SetWallpaperActivity.EXTRA_VIDEO_PATH));
    }

    @Test
    public void thumbnailFollowsTheVideoNumberNotThePosition() throws Exception {
        servers.videos(5);
        // Copies the app's default wallpaper image into the served folder as the thumbnail of
        // video 4, replacing any 4.jpg already there.
        java.nio.file.Files.copy(new File("src/main/res/drawable/default_wallpaper.png").toPath(),
                new File(servers.folder, "4.jpg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SimpleTabsActivity activity = Robolectric.setupActivity(SimpleTabsActivity.class);
        GridView grid = tab(activity, OneFragment.class).server_wallpaper;
        // An adapter over the single video number 4 is asked for position 0, so the cell must load
        // 4.jpg; the expected bitmap height ties the cell to that copied file rather than to video
        // 0.
        View cell = new Mask_Adapter(activity, java.util.Arrays.asList(4)).getView(0, null, grid);
        ServerRule.settle();
        assertEquals(480, ((android.graphics.drawable.BitmapDrawable) ((ImageView) cell.findViewById(R.id.img_display))
                .getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void leavingDuringADownloadKeepsTheAppAlive() throws Exception {
        servers.videos(3);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_TOTAL_VIDEOS", 3).commit();
        ActivityController<SimpleTabsActivity> screen = Robolectric.buildActivity(SimpleTabsActivity.class).setup();
        // The latch blocks AsyncTask.SERIAL_EXECUTOR, which runs one task at a time, so work the
        // tap queues there waits until the activity has been destroyed and its windows closed.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        tab(screen.get(), OneFragment.class).server_wallpaper.performItemClick(null, 2, 2);
        screen.pause().stop().destroy();
        // As Android does when an activity is destroyed: its windows, the dialog's too, go.
        ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "closeAll",
                ClassParameter.from(IBinder.class, ReflectionHelpers.getField(screen.get(), "mToken")),
                ClassParameter.from(String.class, "SimpleTabsActivity"), ClassParameter.from(String.class, "Activity"));
        // Releasing the gate lets the queued work run with no activity left; the full 20000-byte
        // file is still expected, so the download must finish without a live screen.
        gate.countDown();
        ServerRule.drain();
        assertEquals(20000, new File(App.videoGalleryDirpath, "2.mp4").length());
    }

    @Test
    public void onlineTabOfflineGivesToastAndNoDownload() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_TOTAL_VIDEOS", 3).commit();
        SimpleTabsActivity activity = Robolectric.setupActivity(SimpleTabsActivity.class);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap is expected to show the toast, write no 2.mp4 and start
        // no SetWallpaperActivity, so next returns null.
        shadowOf(cm).setActiveNetworkInfo(null);
        tab(activity, OneFragment.class).server_wallpaper.performItemClick(null, 2, 2);
        ServerRule.drain();
        assertEquals("No Internet Connection! Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(App.videoGalleryDirpath, "2.mp4").exists());
        assertNull(ServerRule.next(activity, SetWallpaperActivity.class.getName()));
    }

    @Test
    public void myVideosNewestFirstOpenAndDelete() throws Exception {
        File dir = new File(App.videoDirpath);
        dir.mkdirs();
        String[] names = {"a", "b", "c"};
        // Modified times in ms are a 1000000, b 3000000, c 2000000; newest first gives b, c, a,
        // which the item checks below expect.
        long[] times = {1000000, 3000000, 2000000};
        for (int i = 0; i < 3; i++) {
            File video = new File(dir, names[i] + ".mp4");
            video.createNewFile();
            video.setLastModified(times[i]);
            // Each video gets a .jpg beside it, so deletion can be checked to remove the matching
            // thumbnail and leave the others.
            new File(dir, names[i] + ".jpg").createNewFile();
        }
        SimpleTabsActivity activity = Robolectric.setupActivity(SimpleTabsActivity.class);
        TwoFragment two = tab(activity, TwoFragment.class);
        GridView grid = two.gallery_wallpaper;
        assertEquals(new File(dir, "b.mp4").getPath(), grid.getAdapter().getItem(0));
        assertEquals(new File(dir, "c.mp4").getPath(), grid.getAdapter().getItem(1));
        assertEquals(new File(dir, "a.mp4").getPath(), grid.getAdapter().getItem(2));

        // Position 1 of b, c, a is c, so c's path is expected in EXTRA_VIDEO_PATH.
        grid.performItemClick(null, 1, 0);
        assertEquals(new File(dir, "c.mp4").getPath(), ServerRule.next(activity, SetWallpaperActivity.class.getName())
                .getStringExtra(SetWallpaperActivity.EXTRA_VIDEO_PATH));

        // A long press on position 0, which is b, opens a confirm dialog; its positive button is
        // expected to delete b.mp4 and b.jpg, keep c.jpg and shrink the grid from 3 to 2.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.drain();
        assertFalse(new File(dir, "b.mp4").exists());
        assertFalse(new File(dir, "b.jpg").exists());
        assertTrue(new File(dir, "c.jpg").exists());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void myVideosWithoutFolderIsEmpty() {
        // File.delete removes a directory only when it is empty; with no folder the tab is
        // expected to show zero videos.
        new File(App.videoDirpath).delete();
        SimpleTabsActivity activity = Robolectric.setupActivity(SimpleTabsActivity.class);
        assertEquals(0, tab(activity, TwoFragment.class).gallery_wallpaper.getAdapter().getCount());
    }
}
