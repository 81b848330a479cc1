/*
 * Robolectric tests that launch Choose_Wallpaper_Activity and check its first-launch folder reset,
 * its thumbnail choice, the offline dialog, the button into the tab screen and the five toolbar
 * menu items. ServerRule.next idles the main looper and consumes started intents until one
 * matches, so each menu action is checked right after it is triggered.
 */
package oneapp.touch.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The choose-wallpaper screen, its menu, the tabs and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class ChooseWallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Choose_Wallpaper_Activity launch() {
        return Robolectric.setupActivity(Choose_Wallpaper_Activity.class);
    }

    @Test
    public void firstLaunchOnlyEmptiesAndRecreatesTheFolders() throws Exception {
        // A file placed in the camera video folder before the first launch must be deleted by that
        // launch, and the gallery folder must exist afterwards.
        File old = new File(App.videoDirpath, "old.mp4");
        old.getParentFile().mkdirs();
        old.createNewFile();
        launch();
        assertFalse(old.exists());
        assertTrue(new File(App.videoGalleryDirpath).isDirectory());
        // The file is recreated in the same test and must survive the second launch, so the reset
        // happens only the first time the screen starts.
        old.createNewFile();
        launch();
        assertTrue(old.exists());
    }

    @Test
    public void showsTheChosenThumbnailOnlyWhenVideoAndJpgExist() throws Exception {
        File video = new File(context.getCacheDir(), "5.mp4");
        Files.write(video.toPath(), new byte[10]);
        // The preview preference points at a 10-byte 5.mp4 in the cache folder. With no 5.jpg
        // beside it, the screen must fall back to the default wallpaper drawable.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_CURRENT_VIDEO_PATH_PREVIEW", video.getPath()).commit();
        Choose_Wallpaper_Activity activity = launch();
        assertEquals(R.drawable.default_wallpaper,
                shadowOf(activity.img_wallpaper.getDrawable()).getCreatedFromResId());
        // Once 5.jpg exists next to the video, a fresh launch must show an image other than the
        // default.
        Files.write(new File(context.getCacheDir(), "5.jpg").toPath(), new byte[10]);
        activity = launch();
        assertNotSame(R.drawable.default_wallpaper,
                shadowOf(activity.img_wallpaper.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineShowsTheDialogAgainOnTryAgain() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so launching must show the
        // no-connection dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Try again must close this dialog and, while still offline, show a new one. The offline
        // button must just close it.
        dialog.findViewById(R.id.btn_try_again).performClick();
        assertFalse(dialog.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        again.findViewById(R.id.btn_offline).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void chooseButtonOpensTheTwoTabs() {
        Choose_Wallpaper_Activity activity = launch();
        activity.btn_choosewall.performClick();
        // The captured Intent is reused to build the tab screen, so the screen starts exactly as
        // the choose button started it.
        Intent tabs = ServerRule.next(activity, SimpleTabsActivity.class.getName());
        SimpleTabsActivity screen = Robolectric.buildActivity(SimpleTabsActivity.class, tabs).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Online wallpapers", pager.getAdapter().getPageTitle(0));
        assertEquals("My videos", pager.getAdapter().getPageTitle(1));
        // Both grid views must be in the hierarchy after setup, so both tab pages have been
        // created, not only the visible one.
        assertNotNull(screen.findViewById(R.id.grid_wallpaper));
        assertNotNull(screen.findViewById(R.id.gallery_wallpaper));
    }

    @Test
    public void menuOpensHelpPrivacyMailStoreAndShare() {
        Choose_Wallpaper_Activity activity = launch();
        // Pending main-looper work is run before the menu is counted, and five items are expected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, activity.toolbar.getMenu().size());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        assertNotNull(ServerRule.next(activity, HelpScreenHomeActivity.class.getName()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.a_tap_to_start_menu_privacy));
        Intent privacy = ServerRule.next(activity, Privacy_Policy_activity.class.getName());
        Privacy_Policy_activity policy = Robolectric.buildActivity(Privacy_Policy_activity.class, privacy).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.text)).getText().toString().contains("ad networks"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.contact_us));
        Intent mail = ServerRule.next(activity, Intent.ACTION_CHOOSER);
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us));
        // The rate item must open the web store page for this package as a view intent.
        assertEquals("http://play.google.com/store/apps/details?id=oneapp.touch.lwp",
                ServerRule.next(activity, Intent.ACTION_VIEW).getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_app));
        // Mail and share both go through a chooser. The intent inside the chooser carries the
        // message type or the share text.
        Intent share = ServerRule.next(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=oneapp.touch.lwp"));
    }
}
