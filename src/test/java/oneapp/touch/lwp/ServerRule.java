package oneapp.touch.lwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.AppServers;

/** Runs the stand-in servers (stubs/server) on port 80 over a new folder for one test. */
public class ServerRule extends ExternalResource {
    File folder;
    AppServers server;

    @Override
    protected void before() throws Throwable {
        folder = Files.createTempDirectory("servers").toFile();
        server = new AppServers(folder, new File(folder, "promos.json"), 80);
        TapToStart_Activity.AdData.setArrAdDataExit(new java.util.ArrayList<TapToStart_Activity.AdData>());
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    void videos(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Files.write(new File(folder, i + ".mp4").toPath(), new byte[20000]);
            Files.copy(new File("src/main/res/drawable/wallplaceholder.png").toPath(), new File(folder, i + ".jpg").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    void promos() throws Exception {
        Files.copy(new File("src/main/res/drawable/load_placeholder.png").toPath(), new File(folder, "icon.png").toPath());
        Files.writeString(new File(folder, "promos.json").toPath(), "["
                + "{\"app_name\":\"Promo One\",\"app_desc\":\"First\",\"package_name\":\"promo.one\",\"app_icon\":\"http://adservice.example/icon.png\"},"
                + "{\"app_name\":\"Promo Two\",\"app_desc\":\"Second\",\"package_name\":\"promo.two\",\"app_icon\":\"http://adservice.example/icon.png\"}]");
    }

    /** Idles the main looper, then takes the started activities, newest first, until one that
     * names this class or action; null when none does. */
    static Intent next(Activity activity, String classOrAction) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (classOrAction.equals(intent.getAction()) || intent.getComponent() != null
                    && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Lets time pass, so that images that Picasso loads in the background reach their views. */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the AsyncTasks started so far (they run one after another), then idles the main looper. */
    static void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
