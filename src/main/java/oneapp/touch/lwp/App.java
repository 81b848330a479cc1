/*
 * Sets up debug logging and the two external-storage video folder paths once at application start,
 * and publishes the paths as static strings for activities to read.
 */
package oneapp.touch.lwp;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import timber.log.Timber;

public class App extends Application {
	public static final String PREF_TOTAL_VIDEOS = "PREF_TOTAL_VIDEOS";

	/*
	 * Directory Name
	 */
	final String VIDEO_STORAGE_DIR_NAME = "MyCameraVideo";
	final String VIDEO_STORAGE_GALLERY_DIR_NAME = "MyGalleryVideo";

	/*
	 * Video storage paths, set in onCreate
	 */
	public static String videoDirpath;
	public static String videoGalleryDirpath;

	@Override
	public void onCreate() {
		super.onCreate();
		Timber.plant(new Timber.DebugTree());

		// Each path is the external storage root joined to a folder name by the platform
		// separator, so a root of /storage/emulated/0 gives /storage/emulated/0/MyCameraVideo.
		videoDirpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + VIDEO_STORAGE_DIR_NAME;
		videoGalleryDirpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ VIDEO_STORAGE_GALLERY_DIR_NAME;
	}

}
