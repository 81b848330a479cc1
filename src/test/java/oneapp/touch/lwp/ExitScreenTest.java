/*
 * Robolectric tests of ExitActivity. They cover the promo list it fetches or takes from the shared
 * list, the confirm-and-count flow of a tapped promo, and its yes, no and back buttons. exit()
 * drains the background tasks so the fetched list is in place before any check.
 */
package oneapp.touch.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The exit screen with its promo list. */
@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {
    /**
     * ServerRule also empties the shared exit list before each test, so only the second test sees
     * a preset list.
     */
    @Rule
    public ServerRule servers = new ServerRule();

    private ExitActivity exit() throws Exception {
        ExitActivity activity = Robolectric.setupActivity(ExitActivity.class);
        ServerRule.drain();
        return activity;
    }

    @Test
    public void fetchedPromosShowAndATapCountsTheClickAndOpensTheStore() throws Exception {
        servers.promos();
        ExitActivity activity = exit();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second promo from promos.json, shown with its name, its description and a
        // typeface on the name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Promo Two", ((TextView) row.findViewById(R.id.appname)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.appdescription)).getText().toString());
        assertNotNull(((TextView) row.findViewById(R.id.appname)).getTypeface());

        // Tapping asks first. Only the positive button sends the click count, tagged adtype=2 for
        // this list, and then opens the promo's store page.
        list.performItemClick(row, 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to open Promo Two in Play Store?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.drain();
        assertTrue(servers.server.log.contains(
                "updatecount.php frompackagename=oneapp.touch.lwp&clickedpackagename=promo.two&adtype=2"));
        assertEquals("market://details?id=promo.two",
                ServerRule.next(activity, android.content.Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void sharedListShowsWithoutAFetch() throws Exception {
        // The server offers two promos, but a non-empty shared list set beforehand must be shown
        // as it is, as one row, without fetching.
        servers.promos();
        TapToStart_Activity.AdData shared = new TapToStart_Activity.AdData();
        shared.setApp_name("Shared");
        shared.setApp_icon("http://adservice.example/i.png");
        ArrayList<TapToStart_Activity.AdData> list = new ArrayList<>();
        list.add(shared);
        TapToStart_Activity.AdData.setArrAdDataExit(list);
        ExitActivity activity = exit();
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void yesClosesEverythingNoClosesBackDoesNothing() throws Exception {
        ExitActivity activity = exit();
        // Back must not close the screen. No closes it without a broadcast, and Yes closes it and
        // broadcasts ACTION_CLOSE, which also closes the start screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnno).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        activity = exit();
        activity.findViewById(R.id.btnyes).performClick();
        assertTrue(activity.isFinishing());
        // The application's broadcast list was empty after No, so its first entry is the one sent
        // by Yes.
        assertEquals(TapToStart_Activity.ACTION_CLOSE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
