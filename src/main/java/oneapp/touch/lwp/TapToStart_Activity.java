/*
 * Runs the app's start screen. It loads Facebook native and interstitial ads, starts
 * GetDataService, shows a one-time help screen, asks for storage and camera permissions, and opens
 * Choose_Wallpaper_Activity when the start image is tapped, or after a loaded interstitial is
 * dismissed. Four AsyncTasks post form data to the ad service under HOST_URL on background
 * threads. The two fetch tasks parse JSON into AdData lists, and their onPostExecute calls showAd
 * on the UI thread, which builds a four-column grid of promoted apps. On back press the activity
 * stays open and starts ExitActivity; it finishes only when an ACTION_CLOSE broadcast reaches its
 * receiver.
 */
package oneapp.touch.lwp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener both for its own interstitial (show, dismiss, error callbacks) and for the
 * native ads manager (onAdsLoaded, onAdError).
 */
public class TapToStart_Activity extends Activity implements InterstitialAdListener,NativeAdsManager.Listener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE_READ = 2;
    ImageView btnTapToStart;

    private Context context;
    private Activity activity;
    /**
     * Key of the boolean in the package-named preferences that checkNewInstall reads and sets to
     * record that the download counter has already been posted.
     */
    private static String INSTALL_PREF = "install_pref";

    private Context mContext;
    private InterstitialAd interstitialAd;

    /**
     * Base URL shared by all four service calls; each one appends its own script name and posts
     * form-encoded fields.
     */
    public static final String HOST_URL = "http://adservice.example/ad_service/";
    private NativeAdScrollView scrollView;
    private Toolbar toolbar;
    private CloseReceiver closeReceiver;

    /**
     * Broadcast action that CloseReceiver listens for; on receiving it, this activity finishes.
     */
    public static final String ACTION_CLOSE = "ACTION_CLOSE";

    TextView txt_privacyPolicy;
    LinearLayout lin_see_all;

    RecyclerView ad_recycle_view;
    public static final String TAG = "Start_Activity";

    /**
     * Filled by getAdData on a background thread and then shown by showAd in the grid. The adapter
     * and the click listener index into this same list.
     */
    ArrayList<AdData> arrAdData = new ArrayList<AdData>();
    /**
     * Filled by getAdDataExit. It is published only through AdData.setArrAdDataExit and is not
     * displayed on this screen.
     */
    ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();

    /**
     * Set by getAdData from the response's "success" field and read by showAd on the UI thread. It
     * stays 0 if the request or the JSON parse fails before that field is read.
     */
    int success = 0;
    /**
     * Holds the last response body from updateCounter or updateDownloadCounter; it is not read in
     * this class.
     */
    String result = "";

    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;


    private LayoutInflater inflater;
    private NativeAdsManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tap_to_start);

        context = this;
        activity = this;

        mContext = this;

        // Asks for up to 5 native ads. When they arrive, onAdsLoaded puts them in a horizontal
        // scroll view.
        manager = new NativeAdsManager(this, OneApp_Const.FB_NATIVE_AD_PUB_ID, 5);
        manager.setListener(this);
        manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A second load request on the same manager; each completed load triggers onAdsLoaded
        // again, which is why onAdsLoaded removes the previous scroll view first.
        manager.loadAds();

        // The interstitial is created unconditionally, so the tap handler's null check always
        // passes. Only the flag below decides whether it is loaded.
        interstitialAd = new InterstitialAd(TapToStart_Activity.this, OneApp_Const.FB_INTRESTITIAL_AD_ID);

        // When the flag is off, the ad is never loaded, isAdLoaded stays false, and every tap goes
        // straight to the wallpaper chooser.
        if (OneApp_Const.isActive_adMob) {
        try {
            interstitialAd.setAdListener(TapToStart_Activity.this);

            interstitialAd.loadAd();
        }catch (Exception e){

        }
        }

        // Started on every creation of this activity, not just the first launch.
        Intent intent = new Intent(context, GetDataService.class);
        context.startService(intent);

        SharedPreferences settings = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // A missing key reads as true, so a fresh install shows the help screen. The flag is then
        // written as false, so the help screen is skipped on later launches.
        if (settings.getBoolean("is_first_time", true)) {
            Log.d("TAG", "First time");
            // On the first launch, show the help screen once
            Intent i = new Intent(this, HelpScreenHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            settings.edit().putBoolean("is_first_time", false).commit();
        }

        // From here on, context is the application context. checkPermission and the permission
        // toasts use it.
        context = this.getApplicationContext();
        activity = this;

        // Runs on API 22 and above. checkPermission returns true if either storage write or camera
        // is granted, so the dialog is requested only when both are missing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (!checkPermission()) {

                requestPermission();
            }
        }
        // Wires the start button, registers the close receiver and starts the network tasks. It
        // must run after mContext is set, because checkNewInstall and the fetches use it.
        setUpScreen();


    }

    private void setUpScreen() {

        btnTapToStart = (ImageView) findViewById(R.id.btn_start);

        btnTapToStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the interstitial is shown, navigation is deferred to onInterstitialDismissed.
                // If it has not loaded (or load failed), the chooser opens at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(TapToStart_Activity.this, Choose_Wallpaper_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

        });

        // Registered here and unregistered in onDestroy. setUpScreen runs once per onCreate, so
        // each registration has exactly one matching unregister.
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();

        registerReceiver(closeReceiver, filter);

        // checkNewInstall returns false only the first time it runs on an install, so the download
        // count is posted once per install. For example: on a fresh install, the stored flag is
        // false, it is set to true, false is returned and the task runs; on the next launch it
        // returns true and the task is skipped.
        if(!checkNewInstall())
            new UpdateDownloadCounter().execute();

        // Both tasks are started on the default AsyncTask executor, which runs them one after
        // another. The second request begins only when the first task's background work ends.
        new AdDataFetch().execute();
        new AdDataExitFetch().execute();

        AppRater.rateNow(mContext);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.a_tap_to_start, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data){
        // Only results for the overlay request code are examined; canDrawOverlays reports whether
        // the overlay permission is now held.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted...
            }
        }
    }

    private boolean checkPermission() {
        // Uses the application context set in onCreate; both permissions are checked even though
        // the method answers with one boolean.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result_camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

        // Returns true when at least one of the two permissions is granted; false only when both
        // are denied.
        if (result == PackageManager.PERMISSION_GRANTED || result_camera == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }
    }

    private void requestPermission() {

        // The results come back in this same order, storage first and camera second, which
        // onRequestPermissionsResult relies on when reading indexes 0 and 1.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The "granted" toast appears only when both entries are granted; if either is
                // denied, or the result array is empty (an interrupted request), the "denied"
                // toast shows.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission Granted, Now you can access Write External Storage.", Toast.LENGTH_SHORT).show();


                } else {

                    Toast.makeText(context, "Permission Denied, You cannot access Write External Storage.", Toast.LENGTH_SHORT).show();


                }
                break;
        }
    }

    private boolean checkNewInstall() {
        SharedPreferences sharedPreferences;
        boolean install_pref;
        // Uses a preferences file named after the package, separate from the "MyPrefs" file that
        // holds the help-screen flag.
        sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), MODE_PRIVATE);
        install_pref = sharedPreferences.getBoolean(INSTALL_PREF, false);
        // Writes true on the first call so every later call returns true. The value returned is
        // the one read before the write.
        if (!install_pref) {
            sharedPreferences.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return install_pref;
    }


    private void callWhenAdNotVisible() {

    }

    /**
     * Called from both fetch tasks' onPostExecute on the UI thread. It decides visibility only
     * from the main request's success flag and list size, so the exit fetch can trigger it but not
     * change the outcome.
     */
    private void showAd() {

        boolean isAdVisible = false;

        // If success is 0 (failed request or a server answer other than 1), isAdVisible stays
        // false and no panel is built.
        if (success == 1) {
            if (arrAdData.size() > 0) {
                isAdVisible = true;
            }else {
                isAdVisible = false;
            }
        }

        // Both fetches call showAd; the panel is added only once.
        if (isAdVisible && ad_recycle_view == null) {

            // Inflates the ad panel into the adView container. Passing a null parent means the
            // inflated root's layout parameters are not applied from that container.
            RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addLayout = inflater.inflate(R.layout.adview_layout, null);
            adView.addView(addLayout);


            lin_see_all = (LinearLayout) addLayout.findViewById(R.id.lin_see_all);

            lin_see_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a developer page on the Play Store through a VIEW intent; no fallback
                    // is caught here if nothing handles the URL.
                    mContext.startActivity(new Intent("android.intent.action.VIEW",Uri.parse( "https://play.google.com/store/apps/developer?id=ExampleStudio&hl=en")));
                }
            });

            ad_recycle_view = (RecyclerView) addLayout.findViewById(R.id.ad_recycle_view);
            // A fixed size and a frozen layout mean the grid does not scroll or re-lay itself out,
            // so it shows whatever arrAdData holds when the adapter is attached.
            ad_recycle_view.setHasFixedSize(true);
            ad_recycle_view.setLayoutFrozen(true);

            // Four columns, filled row by row. For example, 6 ads give two rows: four in the
            // first, two in the second.
            GridLayoutManager llm = new GridLayoutManager(this, 4);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            ad_recycle_view.setLayoutManager(llm);

            // The adapter keeps a reference to arrAdData itself, not a copy, so positions in the
            // grid match indexes in the list.
            AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdData);

            ad_recycle_view.setAdapter(adViewAdapter);

            ItemClickSupport.addTo(ad_recycle_view).setOnItemClickListener(
                    new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            // Reads the tapped entry from arrAdData by grid position and asks for
                            // confirmation before opening its store page.
                            gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                        }
                    }
            );
        } else {
            callWhenAdNotVisible();
        }
    }

    /**
     * Runs on a background thread from AdDataFetch. It posts the package name and fills success
     * and arrAdData from the JSON reply, which holds an int "success" and a "data" array of
     * objects with app_name, package_name and app_icon.
     */
    private void getAdData() {

        String adurl = HOST_URL + "getad.php";
        HttpClient httpclient = new DefaultHttpClient();

        // Creating HTTP Post
        HttpPost httppost = new HttpPost(adurl);
        try {
            // Adding data

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The server selects ads by the calling app's package name, the only field sent.
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Executing the HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            // Reads the whole response body as a string; it must be a JSON object or the parse
            // below throws.
            String result = EntityUtils.toString(response.getEntity());

            Log.i("Response : ", "" + result);

            JSONObject obj = new JSONObject(result);
            // getInt throws if "success" is missing or not numeric. The catch below then leaves
            // success at 0, which hides the panel.
            success = obj.getInt("success");

            if (success == 1) {

                String app_name = "";
                String package_name = "";
                String app_icon = "";

                JSONArray array = obj.getJSONArray("data");
                // Entries are appended as they are parsed. If a later entry lacks a field,
                // getString throws, and the earlier entries stay in the list. For example, if the
                // third of five entries has no app_icon, two entries remain and success is already
                // 1, so showAd displays two apps.
                for (int i = 0; i < array.length(); i++) {
                    //The json object of the particular index inside the array
                    JSONObject adObject = array.getJSONObject(i);

                    app_name = adObject.getString("app_name");
                    package_name = adObject.getString("package_name");
                    app_icon = adObject.getString("app_icon");

                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);

                    arrAdData.add(adData);

                    // Stores a reference to the activity's list in AdData's static field.
                    // Repeating this every iteration points to the same list each time.
                    AdData.setArrAdData(arrAdData);

                }
            }
        } catch (ClientProtocolException e) {
        } catch (Exception e) {
        }

    }

    /**
     * Same request pattern as getAdData, against the exit endpoint. Each entry also carries
     * app_desc, and results go into arrAdDataExit.
     */
    private void getAdDataExit() {

        String adurl = HOST_URL + "getadexit.php";
        HttpClient httpclient = new DefaultHttpClient();

        // Creating HTTP Post
        HttpPost httppost = new HttpPost(adurl);
        try {
            // Adding data

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Executing the HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());

            Log.i("Response : ", "" + result);

            JSONObject obj = new JSONObject(result);
            // A flag of its own: the field success is the main ad request's, which showAd reads.
            int success = obj.getInt("success");

            if (success == 1) {

                String app_name = "";
                String package_name = "";
                String app_icon = "";
                String app_desc="";

                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    //The json object of the particular index inside the array
                    JSONObject adObject = array.getJSONObject(i);

                    app_name = adObject.getString("app_name");
                    // app_desc is required here: an entry without it throws and stops parsing at
                    // that point.
                    app_desc = adObject.getString("app_desc");
                    package_name = adObject.getString("package_name");
                    app_icon = adObject.getString("app_icon");

                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setApp_desc(app_desc);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);

                    arrAdDataExit.add(adData);

                    // Makes the exit list readable through AdData.getArrAdDataExit; this class
                    // itself never displays it.
                    AdData.setArrAdDataExit(arrAdDataExit);

                }
            }
        } catch (ClientProtocolException e) {
        } catch (Exception e) {
        }

    }

    /**
     * Runs on a background thread from UpdateCounter. It reports which promoted package was chosen
     * from which app, and failures are silently dropped.
     */
    private void updateCounter(String clickedpackagename) {

        String adurl = HOST_URL + "updatecount.php";
        HttpClient httpclient = new DefaultHttpClient();

        // Creating HTTP Post
        HttpPost httppost = new HttpPost(adurl);

        try {
            // Adding data


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", clickedpackagename));
            // Sent as the fixed string "1" with every click report from this screen.
            nameValuePairs.add(new BasicNameValuePair("adtype", "1"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Executing the HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());

            // Stores the reply in the field; the local variable of the same name shadows the
            // field, which is why this.result is needed.
            this.result = result;

            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {

        } catch (Exception e) {

        }

    }

    /**
     * Runs on a background thread from UpdateDownloadCounter. It posts only this app's package
     * name, and the reply is stored and logged without being parsed.
     */
    private void updateDownloadCounter() {

        String adurl = HOST_URL + "updatedownloadcount.php";
        HttpClient httpclient = new DefaultHttpClient();

        // Creating HTTP Post
        HttpPost httppost = new HttpPost(adurl);

        try {
            // Adding data


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Executing the HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());

            this.result = result;

            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {

        } catch (Exception e) {

        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it or by pressing back, so the user must
     * choose Yes or No.
     */
    private void gotoAppStore(final String appname, final String packagename) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(appname);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage("Are you sure you want to open " + appname + " in Play Store?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The click count is posted before the store is opened, so it is
                                // sent even if neither store intent can be handled.
                                new UpdateCounter().execute(packagename);

                                try{
                                    // Tries the market scheme first. If no app handles it, an
                                    // ActivityNotFoundException is thrown and the web store URL is
                                    // used instead.
                                    mContext.startActivity(new Intent("android.intent.action.VIEW",Uri.parse( "market://details?id="+packagename)));
                                }catch (ActivityNotFoundException e){
                                    // This fallback is not guarded; if nothing can open a web URL
                                    // either, the exception propagates from the click handler.
                                    mContext.startActivity(new Intent("android.intent.action.VIEW",Uri.parse( "http://play.google.com/store/apps/details?id="+packagename)));
                                }
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /** FaceBook Ads **/

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * The only place navigation happens after an interstitial is shown, so the chooser opens only
     * once the user closes the ad.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        Intent intent = new Intent(TapToStart_Activity.this, Choose_Wallpaper_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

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


    /**
     * Called by the native ads manager each time a load completes. The existing scroll view is
     * removed first, so the container holds at most one.
     */
    @Override
    public void onAdsLoaded() {

        if (scrollView != null) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.hscrollContainer);

            linearLayout.removeView(scrollView);
        }

        // Renders the manager's loaded ads as 120-dp-high native ad views in a horizontal
        // scroller.
        scrollView = new NativeAdScrollView(TapToStart_Activity.this, manager, NativeAdView.Type.HEIGHT_120);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.hscrollContainer);

        linearLayout.addView(scrollView);
    }

    @Override
    public void onAdError(AdError adError) {

    }



    /**
     * Overrides the default back behaviour: the activity is not finished here but stays under
     * ExitActivity until an ACTION_CLOSE broadcast arrives.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mContext, ExitActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setUpScreen. Unregistering a receiver that was never
        // registered throws, so the two must stay one-to-one.
        unregisterReceiver(closeReceiver);
    }

    /**
     * Non-static inner receiver, so it can call finish on the activity that registered it.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("CloseReceiver", "CloseReceiver");
            // The filter already limits deliveries to ACTION_CLOSE; this check also guards against
            // any other action reaching the receiver.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }

    /**
     * A plain holder for one promoted app, plus two static lists that the fetch methods point at
     * the activity's lists so other code can read them through the static getters.
     */
    public static class AdData {

        /**
         * Start as empty lists and are replaced by the activity's own lists once a fetch parses at
         * least one entry.
         */
        public static ArrayList<AdData> arrAdData = new ArrayList<>();
        public static ArrayList<AdData> arrAdDataExit = new ArrayList<>();

        String app_name = "";
        String package_name = "";
        String app_icon = "";
        String app_desc = "";
        /**
         * Not set by either fetch on this screen, so it stays an empty string here.
         */
        String app_banner = "";

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getApp_desc() {
            return app_desc;
        }

        public void setApp_desc(String app_desc) {
            this.app_desc = app_desc;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public String getApp_Banner() {
            return app_banner;
        }

        public void setApp_Banner(String app_banner) {
            this.app_banner = app_banner;
        }

        public static ArrayList<AdData> getArrAdData() {
            return arrAdData;
        }

        public static void setArrAdData(ArrayList<AdData> arrAdData) {
            AdData.arrAdData = arrAdData;
        }

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
            AdData.arrAdDataExit = arrAdDataExit;
        }
    }

    /**
     * Inner, non-static class so that onBindViewHolder can use the activity's mContext for
     * Picasso.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {

        ArrayList<AdData> data = new ArrayList<>();
        Context context;
        int layoutResourceId;

        public AdViewAdapter() {
        }

        public AdViewAdapter(Context context, ArrayList<AdData> data) {
            // Keeps the caller's list by reference; the no-argument constructor leaves an empty
            // list, giving a zero item count.
            this.data = data;
            this.context = context;
        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the RecyclerView as parent but not attached, as RecyclerView requires,
            // so the item's layout parameters come from the grid.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem, parent, false);

            AdViewHolderView viewHolder = new AdViewHolderView(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {
            AdData adData = data.get(position);

            // Picasso loads the icon URL asynchronously and sets it on the holder's image view
            // when the image is ready.
            Picasso.with(mContext)
                    .load(adData.getApp_icon())
                    .into(holder.appicon);
            holder.appname.setText(adData.getApp_name());
            // The size is in scaled pixels, the TextView default unit, so it follows the user's
            // font-size setting.
            holder.appname.setTextSize(12);
        }

        @Override
        public int getItemCount() {
            // Reads the size of the shared list each time; with no ads it is 0 and the grid stays
            // empty, though showAd does not build the panel in that case.
            return data.size();
        }

    }

    /**
     * Runs getAdData off the UI thread and then showAd on it, so the network call never blocks the
     * screen and views are touched only from the UI thread.
     */
    private class AdDataFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            getAdData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after getAdData has finished, so success and arrAdData are
            // fully written before showAd reads them.
            showAd();

        }
    }

    /**
     * Runs getAdDataExit in the background, then calls showAd, which still decides from the main
     * request's results.
     */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // If the main fetch already added the panel, this call leaves it alone; if the main
            // fetch failed, showAd again finds success not equal to 1.
            showAd();

        }
    }

    /**
     * Takes the clicked package name as its single argument; only the first element of the varargs
     * is used.
     */
    private class UpdateCounter extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... clickedpackagename) {
            // Throws ArrayIndexOutOfBoundsException if started with no argument; gotoAppStore
            // always passes one.
            updateCounter(clickedpackagename[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Started only from setUpScreen, and only when checkNewInstall reports a first run.
     */
    private class UpdateDownloadCounter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateDownloadCounter();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

}
