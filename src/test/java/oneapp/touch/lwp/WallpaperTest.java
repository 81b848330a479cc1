/*
 * Tests how a chosen video becomes the live wallpaper and the engine that plays it.
 * SetWallpaperActivity saves the path as PREF_CURRENT_VIDEO_PATH_PREVIEW, opens the system live
 * wallpaper chooser for MyWallpaperService, and on the chooser's result stores
 * PREF_CURRENT_VIDEO_PATH and broadcasts ACTION_VIDEO_CHANGE for RESULT_OK but not for
 * RESULT_CANCELED. The engine is driven by calling its lifecycle callbacks by hand, with its
 * player read through MediaPlayerStateWrapper by reflection and each path registered with
 * ShadowMediaPlayer first. A last test checks the wrapper's state rules on their own.
 */
package oneapp.touch.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import sun.misc.Unsafe;

/** Setting the video as wallpaper, and the live wallpaper engine that plays it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Starts the activity with the path, checks that the activity it starts for a result is the
     * chooser aimed at MyWallpaperService and that the preview path is already saved, then
     * delivers the given result code and expects the activity to finish either way.
     */
    private SetWallpaperActivity setWallpaper(String path, int result) {
        Intent intent = new Intent(context, SetWallpaperActivity.class).putExtra(SetWallpaperActivity.EXTRA_VIDEO_PATH, path);
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(context, MyWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(path, prefs.getString("PREF_CURRENT_VIDEO_PATH_PREVIEW", null));
        shadowOf(activity).receiveResult(chooser, result, null);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void okStoresTheCurrentPathAndAnnouncesTheChange() {
        setWallpaper("/videos/1.mp4", Activity.RESULT_OK);
        assertEquals("/videos/1.mp4", prefs.getString("PREF_CURRENT_VIDEO_PATH", null));
        assertEquals("ACTION_VIDEO_CHANGE", shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void cancelStoresNothingAndAnnouncesNothing() {
        setWallpaper("/videos/2.mp4", Activity.RESULT_CANCELED);
        assertNull(prefs.getString("PREF_CURRENT_VIDEO_PATH", null));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /**
     * Reaches the engine's private mediaPlayer wrapper and the MediaPlayer in its mPlayer field;
     * checks call it afresh so they see whatever player the field holds at that moment.
     */
    private static MediaPlayer player(MyWallpaperService.WallpaperEngine engine) {
        MediaPlayerStateWrapper wrapper = ReflectionHelpers.getField(engine, "mediaPlayer");
        return ReflectionHelpers.getField(wrapper, "mPlayer");
    }

    /**
     * ShadowMediaPlayer rejects a data source it has no info for, so each path is registered first
     * with a 1000 ms duration and no preparation delay; the path is returned so it can be used
     * inline.
     */
    private static String video(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    /**
     * A single-pointer event at (50, 50) with down time 0 and the given event time.
     */
    private static MotionEvent touch(long time, int action) {
        return MotionEvent.obtain(0, time, action, 50, 50, 0);
    }

    @Test
    public void engineLoopsTheChosenVideoMutedPausesWhenHiddenAndReloads() throws Exception {
        // The preview path is set before the engine exists, and the engine is expected to load it.
        prefs.edit().putString("PREF_CURRENT_VIDEO_PATH_PREVIEW", video("/videos/1.mp4")).commit();
        MyWallpaperService service = Robolectric.buildService(MyWallpaperService.class).create().get();
        MyWallpaperService.WallpaperEngine engine = (MyWallpaperService.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        ShadowMediaPlayer shadow = shadowOf(player(engine));
        assertEquals(DataSource.toDataSource("/videos/1.mp4"), shadow.getDataSource());
        assertTrue(player(engine).isPlaying());
        // A left volume of 0 means the video plays muted.
        assertEquals(0f, shadow.getLeftVolume(), 0f);

        // Advancing 1500 ms, past the 1000 ms duration, with playback still running shows the
        // video loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player(engine).isPlaying());

        engine.onVisibilityChanged(false);
        assertFalse(player(engine).isPlaying());
        engine.onVisibilityChanged(true);
        assertTrue(player(engine).isPlaying());

        // While hidden, a down, an up 50 ms later and a second down at 150 ms make a quick double
        // tap, which is expected to start playback even though the wallpaper is not visible.
        engine.onVisibilityChanged(false);
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(touch(now, MotionEvent.ACTION_DOWN));
        engine.onTouchEvent(touch(now + 50, MotionEvent.ACTION_UP));
        engine.onTouchEvent(touch(now + 150, MotionEvent.ACTION_DOWN));
        assertTrue(player(engine).isPlaying());

        // allocateInstance makes an IWallpaperEngineWrapper without running any constructor;
        // placing it in mIWallpaperEngine gives the engine a non-null wrapper before the reload
        // broadcast is sent.
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object attached = ((Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", attached);
        prefs.edit().putString("PREF_CURRENT_VIDEO_PATH_PREVIEW", video("/videos/2.mp4")).commit();
        context.sendBroadcast(new Intent("ACTION_VIDEO_CHANGE"));
        // The broadcast is delivered when the main looper idles; the engine is then expected to
        // play the new preview path.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("/videos/2.mp4"), shadowOf(player(engine)).getDataSource());
        assertTrue(player(engine).isPlaying());

        // With the surface gone the change broadcast arrives first; the engine is expected to pick
        // up 3.mp4 once a new surface is created.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        prefs.edit().putString("PREF_CURRENT_VIDEO_PATH_PREVIEW", video("/videos/3.mp4")).commit();
        context.sendBroadcast(new Intent("ACTION_VIDEO_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertEquals(DataSource.toDataSource("/videos/3.mp4"), shadowOf(player(engine)).getDataSource());
        engine.onDestroy();
    }

    @Test
    public void playerWrapperRefusesCallsOutOfState() {
        // A new wrapper has no source, so start is refused; a second setDataSource and a pause
        // before prepare are refused too.
        MediaPlayerStateWrapper wrapper = new MediaPlayerStateWrapper();
        assertThrows(RuntimeException.class, wrapper::start);
        wrapper.setDataSource(video("/videos/3.mp4"));
        assertThrows(RuntimeException.class, () -> wrapper.setDataSource("/videos/3.mp4"));
        assertThrows(RuntimeException.class, wrapper::pause);
        // prepare then start reaches STARTED, pause gives PAUSED, stop gives STOPPED, and start
        // after stop is refused.
        wrapper.prepare();
        wrapper.start();
        assertEquals(MediaPlayerStateWrapper.State.STARTED, wrapper.getState());
        wrapper.pause();
        assertEquals(MediaPlayerStateWrapper.State.PAUSED, wrapper.getState());
        wrapper.stop();
        assertEquals(MediaPlayerStateWrapper.State.STOPPED, wrapper.getState());
        assertThrows(RuntimeException.class, wrapper::start);

        MediaPlayerStateWrapper unreadable = new MediaPlayerStateWrapper();
        // The shadow makes setDataSource throw IOException for this path, and the wrapper is
        // expected to surface it as a RuntimeException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/videos/gone.mp4"), new java.io.IOException("gone"));
        assertThrows(RuntimeException.class, () -> unreadable.setDataSource("/videos/gone.mp4"));
    }
}
