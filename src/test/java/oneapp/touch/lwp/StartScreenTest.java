/*
 * Robolectric tests of TapToStart_Activity and the help screen. They cover what the first and
 * later starts trigger, the rate prompt, the promo grid with its click counting, and closing by
 * broadcast. Preferences persist within a test, so repeated starts in one test act as later runs
 * of the app.
 */
package oneapp.touch.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen, its promo grid and rate prompt, and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Rule
    public ServerRule servers = new ServerRule();

    /**
     * Two drains are needed: tasks queued by the results of the first batch, once the main looper
     * has run, are waited for by the second.
     */
    private TapToStart_Activity start() throws Exception {
        TapToStart_Activity activity = Robolectric.setupActivity(TapToStart_Activity.class);
        ServerRule.drain();
        ServerRule.drain();
        return activity;
    }

    @Test
    public void startScreenStartsSyncAsksPermissionsAndOpensChooser() throws Exception {
        TapToStart_Activity activity = start();
        // The first start must start GetDataService, request permissions with CAMERA second in the
        // list, and open the help screen. Later, Start must open the wallpaper chooser and back
        // must open the exit screen.
        assertEquals(GetDataService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission()
                .requestedPermissions[1]);
        assertNotNull(ServerRule.next(activity, HelpScreenHomeActivity.class.getName()));
        activity.findViewById(R.id.btn_start).performClick();
        assertNotNull(ServerRule.next(activity, Choose_Wallpaper_Activity.class.getName()));
        activity.onBackPressed();
        assertNotNull(ServerRule.next(activity, ExitActivity.class.getName()));
    }

    @Test
    public void helpAndInstallCountOnlyOnTheFirstRun() throws Exception {
        assertNotNull(ServerRule.next(start(), HelpScreenHomeActivity.class.getName()));
        start();
        // Only the first of three starts opens help, and the install count request for this
        // package must reach the server exactly once.
        assertNull(ServerRule.next(start(), HelpScreenHomeActivity.class.getName()));
        assertEquals(1, servers.server.log.stream().filter(l -> l.startsWith("updatedownloadcount.php")
                && l.contains("packagename=oneapp.touch.lwp")).count());
    }

    @Test
    public void helpScreenShowsHowToUseAndBackCloses() {
        ActivityController<HelpScreenHomeActivity> help = Robolectric.buildActivity(HelpScreenHomeActivity.class).setup();
        // The help text must mention double tapping, and back must finish the screen.
        assertTrue(((TextView) help.get().findViewById(R.id.text)).getText().toString().contains("Double tap"));
        help.get().onBackPressed();
        assertTrue(help.get().isFinishing());
    }

    @Test
    public void ratePromptOpensTheStorePage() throws Exception {
        TapToStart_Activity activity = start();
        AlertDialog rate = null;
        // The rate dialog is picked out of all shown dialogs by the text of its positive button.
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().equals("Rate")) {
                rate = (AlertDialog) dialog;
            }
        }
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = ServerRule.next(activity, Intent.ACTION_VIEW);
        // The market: link is expected, so the first intent in AppRater succeeded and the web
        // fallback was not used.
        assertEquals("market://details?id=oneapp.touch.lwp", store.getDataString());
    }

    @Test
    public void promoGridTapAsksThenCountsTheClickAndOpensTheStore() throws Exception {
        servers.promos();
        TapToStart_Activity activity = start();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.ad_recycle_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The two promos fill the grid, and the adView container holds one child.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
        assertEquals("Promo One", ((TextView) grid.getChildAt(0).findViewById(R.id.appname)).getText());
        // Icons load in the background, so time is allowed to pass before the first icon is
        // expected to be a Picasso drawable.
        ServerRule.settle();
        assertEquals("PicassoDrawable", ((ImageView) grid.getChildAt(0).findViewById(R.id.appicon))
                .getDrawable().getClass().getSimpleName());
        grid.getChildAt(1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to open Promo Two in Play Store?",
                shadowOf(ask).getMessage().toString());
        // Confirming sends the click count tagged adtype=1 for this grid, then opens the promo's
        // store page.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.drain();
        assertTrue(servers.server.log.contains(
                "updatecount.php frompackagename=oneapp.touch.lwp&clickedpackagename=promo.two&adtype=1"));
        Intent store = ServerRule.next(activity, Intent.ACTION_VIEW);
        assertEquals("market://details?id=promo.two", store.getDataString());
        // See all must open a view intent for the developer page of the web store.
        activity.findViewById(R.id.lin_see_all).performClick();
        assertTrue(ServerRule.next(activity, Intent.ACTION_VIEW).getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void actionCloseClosesTheStartScreen() throws Exception {
        TapToStart_Activity activity = start();
        // drain idles the main looper, so the broadcast reaches the screen's receiver before
        // finishing is checked.
        activity.sendBroadcast(new Intent(TapToStart_Activity.ACTION_CLOSE));
        ServerRule.drain();
        assertTrue(activity.isFinishing());
    }
}
