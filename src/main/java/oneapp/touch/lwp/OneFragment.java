/*
 * Shows a grid of numbered videos, counted by the PREF_TOTAL_VIDEOS preference, and turns a tap
 * into either a download or a wallpaper request. A tapped number with no local .mp4 is fetched by
 * DownloadFileFromURL, in high or low quality depending on whether the camera's high-quality
 * profile reaches 1080 pixels in height. A tapped number that already has a local file opens
 * SetWallpaperActivity with that path, either directly or after an interstitial ad is dismissed.
 * The click handler must set vid_path before showing the ad, because onInterstitialDismissed reads
 * it. One progress dialog, with its bar and text views, is created on the first download and
 * reused after that.
 */
package oneapp.touch.lwp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.CamcorderProfile;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import oneapp.touch.lwp.database.DbHelper;
import oneapp.touch.lwp.database.ImageData;

import timber.log.Timber;

public class OneFragment extends Fragment implements InterstitialAdListener {
    GridView server_wallpaper;
    List<ImageData> imagealldata = new ArrayList<ImageData>();
    RecordHolder holder = null;
    List<String> image = new ArrayList<String>();
    /**
     * pos holds the last tapped grid position, which is used as the video number in both the
     * remote and the local file name.
     */
    int k, pos = 0;
    /**
     * vid_path carries the local video path from the click handler to onInterstitialDismissed.
     */
    String server = "server", vid_path;
    String image_value, name;
    Context context;
    List<Integer> integerList;
    DbHelper dbhelper;

    File file1;
    File wallpaperDirectory;

    public static final int progress_bar_type = 0;
    /**
     * bar and progressDisplay are assigned only by createProgressDialog, so they stay null until
     * the first download has built the dialog.
     */
    CircleProgressBar bar;
    private TextView progressDisplay;
    /**
     * Created lazily by the first DownloadFileFromURL and then reused, so later downloads only
     * reset and reshow it.
     */
    private ProgressDialog pDialog;
    View view;
    private InterstitialAd interstitialAd;

    SharedPreferences sharedPrefs;

    @Override

    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_one, container, false);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        context = getActivity();

        // The ad object is created even when ads are off, so the null and isAdLoaded checks in the
        // click handler still work. When it never loads, taps go straight to the wallpaper screen.
        interstitialAd = new InterstitialAd(context, OneApp_Const.FB_INTRESTITIAL_AD_ID);
        if (OneApp_Const.isActive_adMob) {
            // A failure to load is swallowed, so the grid is still built without an ad.
            try {
                interstitialAd.setAdListener(this);
                interstitialAd.loadAd();
            } catch (Exception e) {
            }

        }

        // With the default of 0 the list below stays empty and the grid shows nothing.
        int totalVideos = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("PREF_TOTAL_VIDEOS", 0);


        // The list holds 0 to totalVideos minus 1; for example 3 gives [0, 1, 2]. Each value is a
        // video number that matches the file names used below.
        integerList = new ArrayList<Integer>();
        for (int i = 0; i < totalVideos; i++) {
            integerList.add(i);

        }

        server_wallpaper = (GridView) view.findViewById(R.id.grid_wallpaper);
        holder = new RecordHolder(view);
        server_wallpaper.setAdapter(new Mask_Adapter(getActivity(), integerList));
        server_wallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The grid position is used as the video number, so cell 4 maps to 4.mp4 both on
                // the server and on disk.
                pos = position;
                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                String downloadURL;

                // Uses the high-quality camcorder profile of the device as a proxy for the largest
                // video it handles; a null profile falls back to low quality.
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

                if (profile != null) {
                    Timber.d("Max Width: " + profile.videoFrameWidth);
                    Timber.d("Max Height: " + profile.videoFrameHeight);
                    // For example, a frame height of 1080 picks the high_q folder, while 720 picks
                    // low_q.
                    if (profile.videoFrameHeight >= 1080)
                        downloadURL = "http://adservice.wallpaper-host.example/3d_touch_live_wallpaper_6s/high_q/" + String.valueOf(pos) + ".mp4";
                    else
                        downloadURL = "http://adservice.wallpaper-host.example/3d_touch_live_wallpaper_6s/low_q/" + String.valueOf(pos) + ".mp4";


                } else {
                    downloadURL = "http://adservice.wallpaper-host.example/3d_touch_live_wallpaper_6s/low_q/" + String.valueOf(pos) + ".mp4";
                }


                Timber.d("Download URL :" + downloadURL);


                // This is the same path that DownloadFileFromURL renames its finished .tmp file
                // to. A partial download keeps the .tmp name and is therefore not treated as
                // present.
                String tempVideoFilePath = App.videoGalleryDirpath + File.separator + String.valueOf(pos) + ".mp4";
                File mFile = new File(tempVideoFilePath);
                if (!mFile.exists()) {
                    Timber.d("Video File Does not exist ");
                    if (isOnline()) {
                        // onPostExecute only refreshes the grid, so after a download the user taps
                        // the cell again to set it as the wallpaper.
                        new DownloadFileFromURL(downloadURL, pos).execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection! Try Again", Toast.LENGTH_LONG).show();
                    }


                } else {
                    // This must be set before show(), because the dismissal callback builds its
                    // intent from vid_path.
                    vid_path = tempVideoFilePath;
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        Timber.d("VIdeo File Exist ");
                        Intent int_set = new Intent(getActivity(), SetWallpaperActivity.class);
                        int_set.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int_set.putExtra(SetWallpaperActivity.EXTRA_VIDEO_PATH, tempVideoFilePath);
                        startActivity(int_set);
                    }

                }
            }
        });
        return view;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * When an ad was shown, this callback replaces the direct launch in the click handler and
     * opens the wallpaper screen with the saved vid_path.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        Timber.d("VIdeo File Exist ");
        Intent int_set = new Intent(getActivity(), SetWallpaperActivity.class);
        int_set.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int_set.putExtra(SetWallpaperActivity.EXTRA_VIDEO_PATH, vid_path);
        startActivity(int_set);
    }

    /**
     * A failed load leaves isAdLoaded false, so taps skip the ad; nothing else needs handling
     * here.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Builds the custom download dialog and stores its bar and progressDisplay views in the
     * fragment's fields. The dialog is shown before setContentView so the layout can be installed
     * and its views found. A BadTokenException, raised when the window is no longer valid, is
     * swallowed.
     */
    @SuppressWarnings("WrongConstant")
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        ProgressDialog dialog = new ProgressDialog(mContext);

        dialog.setIndeterminate(false);

        // A transparent window background lets the custom layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_progressdialog);

        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);

        TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);
        progressDisplay = (TextView) dialog.findViewById(R.id.progressDisplay);

        txt_msg_progress.setText(title);
        return dialog;
    }

    /**
     * Returns false when there is no active network (a null NetworkInfo). A connection that is
     * still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Downloads one numbered video to a .tmp file, renames it to .mp4 when finished, and writes a
     * JPEG thumbnail next to it. It runs with no execute arguments; the URL and paths are fixed in
     * the constructor.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private String downloadUrl;
        private String downloadedVideoPath;
        private String tempVideoPath;

        public DownloadFileFromURL(String downloadUrl, int videoNumber) {
            this.downloadUrl = downloadUrl;
            // For example, video number 5 gives 5.mp4 as the final name and 5.tmp while
            // downloading, both in App.videoGalleryDirpath.
            downloadedVideoPath = App.videoGalleryDirpath + File.separator + String.valueOf(videoNumber) + ".mp4";
            tempVideoPath = App.videoGalleryDirpath + File.separator + String.valueOf(videoNumber) + ".tmp";
            File videoGalleryDir = new File(App.videoGalleryDirpath);
            if (!videoGalleryDir.exists())
                videoGalleryDir.mkdirs();
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first download creates the dialog and its views; later downloads reuse it and
            // reset the bar.
            if (pDialog == null) {
                pDialog = createProgressDialog(context, "Downloading...");
                pDialog.show();
            } else {
                bar.setProgress(0);
                pDialog.show();
            }
            bar.setProgress(0);
            bar.setMax(100);
            // Removes a partial file left by an earlier download of the same number.
            File deletePartialFile = new File(tempVideoPath);
            if (deletePartialFile.exists())
                deletePartialFile.delete();

        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;

            String thumbNailName = null;
            try {
                URL url = new URL(downloadUrl);
                // The length is read from this connection, and the bytes are read from the stream
                // that url.openStream opens.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // getContentLength returns -1 when the server sends no length, which the progress
                // check below guards against.
                Timber.d("File Length :" + lenghtOfFile);

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(tempVideoPath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 does not overflow an int on large files. For
                    // example, 512000 bytes of 2048000 gives 25.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called; without a known length there is
                    // no percentage to show
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The file gets its .mp4 name only after every byte has been written, so the
                // existence check in the click handler never sees a half-written video.
                File tempFile = new File(tempVideoPath);
                tempFile.renameTo(new File(downloadedVideoPath));
                // For example, 5.mp4 gives the thumbnail 5.jpg in the same directory.
                thumbNailName = new File(downloadedVideoPath).getName().replace(".mp4", ".jpg");
                String thumbnailPath = App.videoGalleryDirpath + File.separator + thumbNailName;
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(downloadedVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                // A thumbnail failure is caught on its own, so the downloaded video is kept and
                // the thumbnail name is still returned.
                try {
                    FileOutputStream out = new FileOutputStream(thumbnailPath);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

                e.printStackTrace();
                // Any download failure returns null. onPostExecute does not read the returned
                // value, so the grid is refreshed either way.
                thumbNailName = null;
            }

            return thumbNailName;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            bar.setProgress(Integer.parseInt(progress[0]));
            // Shows the value as text, for example "25/100".
            progressDisplay.setText(progress[0] + "/" + "100");
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Refresh the grid and dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // The user left the screen: there is no grid to refresh and no window for the dialog.
            if (getActivity() == null) {
                return;
            }

            // A fresh adapter over the same integerList makes the grid rebind every cell after the
            // download.
            server_wallpaper.setAdapter(new Mask_Adapter(getActivity(), integerList));

            pDialog.dismiss();
        }

    }
}
