/*
 * Robolectric tests of three things. They check the App class's folder and logging setup. They
 * check that GetDataService syncs the video catalogue served by ServerRule into preferences and
 * the table_set_image table. They also check DbHelper's insert, update, query and upgrade calls.
 */
package oneapp.touch.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import oneapp.touch.lwp.database.DbHelper;
import oneapp.touch.lwp.database.ImageData;
import timber.log.Timber;

/** The app's start, the video catalogue sync and the wallpaper database. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * ServerRule starts the servers on port 80 over a fresh temporary folder before each test and
     * stops them after it.
     */
    @Rule
    public ServerRule servers = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appSetsVideoFoldersAndPlantsTimber() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root + File.separator + "MyCameraVideo", App.videoDirpath);
        assertEquals(root + File.separator + "MyGalleryVideo", App.videoGalleryDirpath);
        assertTrue(Timber.treeCount() > 0);
    }

    private int sync() throws Exception {
        // The service is created and given one start command (flags 0, start id 1). drain then
        // waits for the AsyncTasks the service queued and runs the main looper. A result of -1
        // means the total was never stored.
        Robolectric.buildService(GetDataService.class, new Intent(context, GetDataService.class))
                .create().startCommand(0, 1);
        ServerRule.drain();
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(App.PREF_TOTAL_VIDEOS, -1);
    }

    @Test
    public void syncStoresTotalAndAddsOnlyTheMissingRows() throws Exception {
        // With 3 videos served, the total is 3 and the table holds 3 rows. After the catalogue
        // grows to 5, only rows for ids 3 and 4 may be added, leaving ids 0 to 4 in order, and a
        // third sync must add nothing.
        servers.videos(3);
        assertEquals(3, sync());
        DbHelper db = new DbHelper(context);
        assertEquals(3, db.checkData());
        servers.videos(5);
        assertEquals(5, sync());
        List<ImageData> rows = db.getallImage();
        assertEquals(5, rows.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i, rows.get(i).getImage_id());
        }
        assertEquals(5, sync());
        assertEquals(5, db.checkData());
    }

    @Test
    public void syncWithoutServerLeavesPreferenceAndTable() throws Exception {
        // Stopping the server first makes the sync fail, which must leave the preference unset and
        // the table empty.
        servers.after();
        assertEquals(-1, sync());
        assertEquals(0, new DbHelper(context).checkData());
    }

    @Test
    public void databaseInsertUpdateAndQueries() {
        DbHelper db = new DbHelper(context);
        assertEquals(0, db.checkData());
        assertTrue(db.getImage(1).isEmpty());
        for (int i = 0; i < 2; i++) {
            ContentValues cv = new ContentValues();
            cv.put("image_id", i);
            cv.put("down_flag", 0);
            cv.put("set_flag", 0);
            db.insertRecord("table_set_image", cv);
        }
        ContentValues update = new ContentValues();
        update.put("down_flag", 1);
        // Sets down_flag to 1 only on the row whose image_id is 1; row 0 keeps 0.
        db.updateRecord("table_set_image", update, "image_id", "1");
        assertEquals(2, db.checkData());
        assertEquals(2, db.getallImage().size());
        List<ImageData> one = db.getImage(1);
        assertEquals(1, one.size());
        assertEquals(1, one.get(0).getDown_flag());
        assertEquals(0, db.getImage(0).get(0).getDown_flag());

        // Upgrading from version 1 to 2 must leave an empty table that still accepts inserts, here
        // a row holding only down_flag.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.checkData());
        db.insertRecord("table_set_image", update);
        assertEquals(1, db.checkData());
    }
}
