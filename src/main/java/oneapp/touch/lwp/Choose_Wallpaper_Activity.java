/*
 * Main wallpaper screen. At creation it starts native, interstitial and banner ad loads. On first
 * launch it wipes and recreates the two video folders whose paths App sets at startup. On every
 * resume it shows a thumbnail of the video path saved in default preferences. The choose button
 * opens SimpleTabsActivity in one of two ways: directly when no interstitial is loaded, or through
 * onInterstitialDismissed once a loaded interstitial has been shown and closed. A toolbar menu
 * offers help, privacy, contact, rate and share actions. An offline dialog lets the user retry
 * until connected.
 */
package oneapp.touch.lwp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

public class Choose_Wallpaper_Activity extends AppCompatActivity implements
		NativeAdsManager.Listener, InterstitialAdListener {
	static boolean cameraclick = true;
	ImageView btn_choosewall, img_wallpaper;
	static File wallpaperDirectory;
	Toolbar toolbar;
	int fName;
	String name;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static Choose_Wallpaper_Activity ActivityContext = null;
	private static final String PREF_FIRST_TIME_LAUNCH = "PREF_FIRST_TIME_LAUNCH";
	String prefKey;
	SharedPreferences sharedPrefs;
	private static final String TAG = null;
	private Uri fileUri;
	private NativeAdScrollView scrollView;
	private LayoutInflater inflater;
	// 2 native ads start
	private NativeAdsManager manager;
	// 2 native ads end
	// fb interstial ads start
	private InterstitialAd interstitialAd;
	// fb interstial ads end
	// fb banner ads start
	private AdView adViewBanner;
	// fb banner ads end
	public static final String TEMP_PHOTO_FILE_NAME = "my.mp4";
	boolean isPresent;

	static File mediaFile;
	static File dir;
	String separator = "/";
	String filePath = null;
	String imageValue1, imageValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_wallpaper_activity);
		// 2 native ads start
		manager = new NativeAdsManager(this, OneApp_Const.FB_NATIVE_AD_PUB_ID,
				5);
		manager.setListener(this);
		manager.loadAds(NativeAd.MediaCacheFlag.ALL);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager.loadAds();

		// 2 native ads end
		// fb intrestial ad start
		interstitialAd = new InterstitialAd(this, OneApp_Const.FB_INTRESTITIAL_AD_ID);
		if (OneApp_Const.isActive_adMob) {
			try {
				interstitialAd.setAdListener(this);
				interstitialAd.loadAd();
			} catch (Exception e) {
			}
		}
		// fb intrestial ad end
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Choose_Wallpaper_Activity.this
				.getApplicationContext());
		// A missing key reads as true, so only the very first run clears the folders; the flag is
		// written false before clearing, so later launches keep any saved videos even if clearing
		// throws.
		boolean isFirstTime = sharedPrefs.getBoolean(PREF_FIRST_TIME_LAUNCH,
				true);
		if (isFirstTime) {
			sharedPrefs.edit().putBoolean(PREF_FIRST_TIME_LAUNCH, false)
					.apply();
			clearAndCreateDirs();
		}

		// Banner creation and attachment sit in a try block; any exception is swallowed and the
		// screen simply has no banner.
		if (OneApp_Const.isActive_adMob) {
			try {
				// fb banner ad
				adViewBanner = new AdView(this, OneApp_Const.FB_BANNER_AD_PUB_ID,
						AdSize.BANNER_HEIGHT_50);
				adViewBanner.setAdListener(new AdListener() {

					@Override
					public void onError(Ad ad, AdError adError) {
					}

					@Override
					public void onAdLoaded(Ad ad) {
					}

					@Override
					public void onAdClicked(Ad ad) {
					}

				});
				adViewBanner.loadAd();
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
				layout.addView(adViewBanner);
				// fb ad end
			} catch (Exception e) {
			}
		}


		toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		btn_choosewall = (ImageView) findViewById(R.id.btn_choosewall);
		img_wallpaper = (ImageView) findViewById(R.id.img_wallpaper);
		// Check Internet Connetion
		if (isOnline() == false) {

			Internet_Dialog();
		}

		btn_choosewall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show interstitial ad
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				} else {
					Intent intent1 = new Intent(Choose_Wallpaper_Activity.this,
							SimpleTabsActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the preview updates when the user returns from a screen that
		// changed the stored video path.
		showCurrentVideoThumb();
	}

	private void showCurrentVideoThumb() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String videoPath = sharedPreferences.getString(
				"PREF_CURRENT_VIDEO_PATH_PREVIEW", "");
		Timber.d("Video Path When Showing Picture at choose wallpaper :"
				+ videoPath);
		File videoFile = new File(videoPath);
		// The thumbnail is expected next to the video with the same base name, e.g. /x/clip1.mp4
		// gives /x/clip1.jpg; every occurrence of .mp4 in the path is replaced, not only the
		// extension.
		String thumbnailPath = videoPath.replace(".mp4", ".jpg");
		File thumbnailFile = new File(thumbnailPath);
		Timber.d("Thubnail Path :" + thumbnailPath);
		// Both the video and its thumbnail must exist; if either is missing, the default drawable
		// is shown instead.
		if (videoFile.exists() && thumbnailFile.exists()) {

			Picasso.with(this).load("file://" + thumbnailPath)
					.placeholder(R.drawable.default_wallpaper)
					.into(img_wallpaper);
		} else {
			Picasso.with(this).load(R.drawable.default_wallpaper)
					.placeholder(R.drawable.default_wallpaper)
					.into(img_wallpaper);

		}

	}

	/**
	 * Deletes the video directories on first launch and creates them again.
	 **/
	private void clearAndCreateDirs() {
		Timber.d("Choose_Wallpaper_Activity---->clearAndCreateDirs");
		// Depends on App.onCreate having already set the static paths. A failed recursive delete
		// is only printed, and mkdirs still runs, so the folder exists afterwards whenever
		// creation succeeds.
		File videoDir = new File(App.videoDirpath);
		if (videoDir.exists()) {
			try {
				FileUtils.deleteDirectory(videoDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		videoDir.mkdirs();
		File videoGalleryDir = new File(App.videoGalleryDirpath);
		if (videoGalleryDir.exists()) {
			try {
				FileUtils.deleteDirectory(videoGalleryDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		videoGalleryDir.mkdirs();

	}

	private void Internet_Dialog() {
		final Dialog dialog = new Dialog(Choose_Wallpaper_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_internet);

		Button btn_offline = (Button) dialog.findViewById(R.id.btn_offline);
		Button btn_try_again = (Button) dialog.findViewById(R.id.btn_try_again);

		btn_try_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toast appears on every tap, even when the connection has come back.
				Toast.makeText(Choose_Wallpaper_Activity.this,
						"Check Your Internet Connection", Toast.LENGTH_SHORT)
						.show();
				// When still offline, this dialog is dismissed and a new one is built, so the
				// prompt repeats until the user is online or presses the offline button.
				if (isOnline()) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					Internet_Dialog();
				}
			}
		});

		btn_offline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	private String getString(String string) {
		return string;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true except the privacy item, which starts its screen and then
		// returns whatever the superclass reports.
		switch (item.getItemId()) {

			case R.id.help: {
				Intent intent = new Intent(this, HelpScreenHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			case R.id.a_tap_to_start_menu_privacy: {
				Intent intent = new Intent(getBaseContext(),
						Privacy_Policy_activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return super.onOptionsItemSelected(item);
			}

			case android.R.id.home:
				finish();
				return true;

			// The message/rfc822 type narrows the chooser to mail apps; if no app can handle it,
			// ActivityNotFoundException is swallowed and the item still counts as handled.
			case R.id.contact_us:
				Intent intent1 = new Intent(Intent.ACTION_SEND);
				intent1.setType("message/rfc822");
				intent1.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@publisher.example" });
				intent1.putExtra(Intent.EXTRA_SUBJECT, "");
				intent1.putExtra(Intent.EXTRA_TEXT, "");
				try {
					startActivity(Intent.createChooser(intent1, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				}
				return true;


			case R.id.rate_us:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id=oneapp.touch.lwp"));
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// NEW_TASK lets the store or browser open in its own task rather than on this
				// activity's stack.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;


			case R.id.share_app:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(
						Intent.EXTRA_TEXT,
						"Hi! I'm using a fabulous Live wallpaper application called 3D Touch Live Photo Wallpaper App. Check it out: https://play.google.com/store/apps/details?id=oneapp.touch.lwp&hl=en");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(Intent.createChooser(share, "Share with Friends"));
				return true;




			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() {
		// Finishing before calling super is harmless, because the default back handling finishes
		// the activity as well.
		finish();
		super.onBackPressed();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online; a null active network means
		// offline.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onAdsLoaded() {
		// Removing the previous scroll view keeps only one in the container if this callback fires
		// again.
		if (scrollView != null) {
			((LinearLayout) findViewById(R.id.hscrollContainer))
					.removeView(scrollView);
		}
		scrollView = new NativeAdScrollView(this, manager,
				NativeAdView.Type.HEIGHT_120);
		((LinearLayout) findViewById(R.id.hscrollContainer)).addView(scrollView);

	}

	@Override
	public void onAdError(AdError error) {
	}

	@Override
	public void onError(Ad ad, AdError adError) {
	}

	@Override
	public void onAdLoaded(Ad ad) {
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		Intent intent1 = new Intent(Choose_Wallpaper_Activity.this,
				SimpleTabsActivity.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent1);

	}

}
