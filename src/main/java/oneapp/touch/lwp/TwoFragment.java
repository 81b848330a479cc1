/*
 * Shows the .mp4 files of App.videoDirpath in a grid, newest first, and opens SetWallpaperActivity
 * with the tapped file's absolute path. When an interstitial ad is loaded it is shown first. In
 * that case onAdClosed opens the activity after the ad is dismissed, using the path the tap stored
 * in str_path, and then requests the next ad. A long press asks for confirmation, deletes the
 * video and its matching .jpg thumbnail, and rescans the folder through refreshGridData so the
 * grid matches the disk.
 */
package oneapp.touch.lwp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import timber.log.Timber;

public class TwoFragment extends Fragment {

    /**
     * Path of the most recently tapped video. The click handler writes it before show() and
     * onAdClosed reads it, so it must be set before the ad is shown.
     */
    String str_path;
    View view;
    ArrayList<String> image = new ArrayList<>();
    GridView gallery_wallpaper;
    String gallery = "gallery";
    String image_value;
    int folder;
    Context context;
    private InterstitialAd mInterstitialAd;
    int pos;
    Mask_Adapter_Two gridAdapter;

    public static final String PREF_CURRENT_VIDEO_PATH =
            "PREF_CURRENT_VIDEO_PATH";
    public static final String PREF_CURRENT_VIDEO_PATH_PREVIEW =
            "PREF_CURRENT_VIDEO_PATH_PREVIEW";
    SharedPreferences sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_two, container, false);


        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The ad object is created even when ads are inactive, because the click handler calls
        // isLoaded on it on every tap.
        mInterstitialAd = new InterstitialAd(getActivity());
        if (OneApp_Const.isActive_adMob) {
            try {

                // Any exception while configuring the ad is swallowed so the grid stays usable.
                // Taps then open the activity directly whenever isLoaded reports false.
                mInterstitialAd.setAdUnitId(OneApp_Const.INTRESTITIAL_AD_PUB_ID);
                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        // Requesting a new ad on close gives the next tap a fresh ad to show.
                        requestNewInterstitial();
                        Intent int_set = new Intent(getActivity(), SetWallpaperActivity.class);
                        // CLEAR_TOP finishes any activities above an existing SetWallpaperActivity
                        // in the task, so copies do not stack up.
                        int_set.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int_set.putExtra("EXTRA_VIDEO_PATH", str_path);
                        startActivity(int_set);

                    }
                });
                // The first load starts when the view is created, so an ad may be ready by the
                // first tap.
                requestNewInterstitial();

            } catch (Exception e) {
            }
        }

        // Get a list of files with .mp4 extension
        File dir = new File(App.videoDirpath);
        // listFiles returns null if the folder is missing or unreadable, and that case yields an
        // empty grid. The filter is case-sensitive, so "clip.MP4" is skipped.
        File[] videoFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".mp4");
            }
        });

        //Sorts the video Files in Reverse order (latest video file will be first)
        if (videoFiles != null) {
            // The sort puts files oldest to newest by modification time. Arrays.asList is a view
            // backed by videoFiles, so reversing the list reverses the array itself: for example,
            // times [5,9,7] become [5,7,9] and then [9,7,5].
            Arrays.sort(videoFiles, new LastModifiedFileComparator());
            List videoFilesList = Arrays.asList(videoFiles);
            Collections.reverse(videoFilesList);
        }

        List<String> fileNames = getFilePathList(videoFiles);

        gallery_wallpaper = (GridView) view.findViewById(R.id.gallery_wallpaper);
        gridAdapter = new Mask_Adapter_Two(getActivity(), fileNames);
        gallery_wallpaper.setAdapter(gridAdapter);
        gallery_wallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The file comes from the adapter's current contents, so positions stay correct
                // after refreshGridData replaces them.
                String fileName = gridAdapter.getItem(position);
                str_path = fileName;

                // Without a loaded ad the activity opens at once; with one, opening waits for
                // onAdClosed.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent int_set = new Intent(getActivity(), SetWallpaperActivity.class);
                    int_set.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    int_set.putExtra("EXTRA_VIDEO_PATH", fileName);
                    startActivity(int_set);
                }
            }
        });

        gallery_wallpaper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Returning true consumes the long press, so a normal click is not also delivered.
                showDeleteDialog(position);
                return true;
            }
        });

        return view;
    }

    /**
     * The position is captured when the dialog opens and is turned into a file name only when YES
     * is pressed.
     */
    public void showDeleteDialog(final int position){
        new AlertDialog.Builder(getContext())
                .setTitle("Delete Video")
                .setMessage("Are you Sure ?")
                .setPositiveButton( "YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String fileName = gridAdapter.getItem(position);
                        File file = new File(fileName);
                        // The thumbnail is the video's file name with .jpg, looked up in
                        // App.videoDirpath. replace changes every ".mp4", so "a.mp4" gives "a.jpg"
                        // and "x.mp4.mp4" gives "x.jpg.jpg".
                        String thumbFileName = file.getName().replace(".mp4", ".jpg");
                        String thumbNailFilePath = App.videoDirpath + File.separator + thumbFileName;
                        File thumbFile = new File(thumbNailFilePath);
                        if (thumbFile.exists()) {
                            thumbFile.delete();
                        }
                        // Delete results are ignored. The refresh below rebuilds the grid from
                        // what is actually left on disk, so a failed delete leaves the video
                        // listed.
                        if (file.exists()) {
                            file.delete();
                        }
                        refreshGridData();
                    }
                })
                .setNegativeButton("CANCEL",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Repeats onCreateView's scan, filter and newest-first sort, then swaps the contents of the
     * existing adapter, so the grid and its listeners stay attached.
     */
    public void refreshGridData() {
        // Get a list of files with .mp4 extension
        File dir = new File(App.videoDirpath);
        File[] videoFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".mp4");
            }
        });

        //Sorts the video Files in Reverse order (latest video file will be first)
        if (videoFiles != null) {
            Arrays.sort(videoFiles, new LastModifiedFileComparator());
            List videoFilesList = Arrays.asList(videoFiles);
            Collections.reverse(videoFilesList);
        }

        List<String> fileNames = getFilePathList(videoFiles);

        gridAdapter.clear();
        gridAdapter.addAll(fileNames);

        Timber.d( "TwoFragment---->Sorted Grid Data");
    }

    /**
     * Converts the files to absolute path strings in array order. A null array yields an empty
     * list rather than an exception.
     */
    private List<String> getFilePathList(File[] videoFiles) {
        List<String> fileNames = new ArrayList<>();
        if (videoFiles != null) {
            for (int i = 0; i < videoFiles.length; ++i) {
                File file = videoFiles[i];
                fileNames.add(file.getAbsolutePath());
            }
        }
        return fileNames;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



}
