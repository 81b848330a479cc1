/*
 * Starts a background task each time the service is started, which posts one form field to a
 * server and reads a JSON reply holding a success flag and a total count. On success the count is
 * stored in default shared preferences, and the local table gets one row for each id from the
 * value the database reports up to that count. onStart must set the context and the database
 * helper before the task runs, since the task uses the helper. A failed request or an unparsable
 * reply ends the task with no error shown.
 */
package oneapp.touch.lwp;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oneapp.touch.lwp.database.DbHelper;

import org.apache.http.HttpEntity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataService extends Service {

    Context context;
    DbHelper dbHelper;
    /**
     * Holds the raw body of the latest reply that was read. It stays "blank" until a request
     * succeeds, and it is written from the background thread.
     */
    public static String lastResponse = "blank";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        context = this;
        // The helper is created on every start, before the task is launched, because getTotalImage
        // reads dbHelper on the background thread.
        dbHelper = new DbHelper(context);
        new PrefetchData_Image().execute();
    }

    private void getTotalImage(){
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("http://service.example/connectingdots_adservice/get_3d_wallpaper_total_video.php");
        String result;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("atoken","bow"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity);
            // Stored before parsing, so a reply that later fails as JSON is still kept here.
            lastResponse = result;
            Log.i("Response : ", ""+result);
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            // Read before the success check and treated as the first id still missing. For
            // example, 5 with a total of 8 inserts ids 5, 6 and 7. A value at or above the total
            // inserts nothing.
            int load_flag = dbHelper.checkData();
            JSONArray jsonArray = null;
            if(success==1) {
                jsonArray = jsonObject.getJSONArray("data");
                JSONObject dataObject = jsonArray.getJSONObject(0);
                int totalImages = dataObject.getInt("total_video");

                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                // Saved whenever success is 1, even when no rows need adding.
                sharedPrefs.edit().putInt("PREF_TOTAL_VIDEOS", totalImages).apply();

                if(load_flag == 0)
                {
                    for(int i=0; i<totalImages; i++)
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("image_id", i);
                        // New rows start with both flags at 0.
                        cv.put("down_flag", 0);
                        cv.put("set_flag", 0);
                        dbHelper.insertRecord("table_set_image", cv);
                    }
                }
                else if(load_flag < totalImages)
                {
                    for(int i=load_flag; i<totalImages; i++)
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("image_id", i);
                        cv.put("down_flag", 0);
                        cv.put("set_flag", 0);
                        dbHelper.insertRecord("table_set_image", cv);
                    }
                }
            }
            // jsonArray is still null when success was not 1, so nothing is logged then.
            if (jsonArray != null) {
                Log.i("Array Size : ", ""+jsonArray.length());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException | JSONException e) {
        }
    }

    //=============================AsyncTask to get the video count from server=======================
    private class PrefetchData_Image extends AsyncTask<Void, Void, Void>

    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0)
            {
                getTotalImage(); //This is used for getting data from server using AsyncTask
                return null;
            }
            @Override
            protected void onPostExecute(Void unused)
            {
                super.onPostExecute(unused);
            }
    }
}
