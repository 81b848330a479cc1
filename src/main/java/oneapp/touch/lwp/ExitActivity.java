/*
 * Exit confirmation screen that also lists promoted apps. The list comes from the static exit-ad
 * cache on TapToStart_Activity.AdData. If that cache is empty, AdDataExitFetch loads entries from
 * the ad server on a background thread, stores them in the cache, then calls showAd on the UI
 * thread. Tapping an entry asks for confirmation, then posts a click count in the background and
 * opens the app's store page. Yes broadcasts ACTION_CLOSE and finishes this screen, No only
 * finishes it, and the back key does nothing.
 */
package oneapp.touch.lwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oneapp.touch.lwp.TapToStart_Activity.AdData;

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

public class ExitActivity extends Activity implements View.OnClickListener {
	Button btnYes, btnNo;
	private Context mContext;
	/**
	 * Replaced by the cached list in setUpScreen; the background fetch then appends parsed entries
	 * to whichever list this field holds.
	 */
	ArrayList<TapToStart_Activity.AdData> arrAdData = new ArrayList<>();
	int success = 0;
	public static final String HOST_URL = "http://ads.publisher.example/adservice/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.adview_layout_exit);
		mContext = this;
		setUpScreen();

	}

	private void setUpScreen() {
		btnYes = (Button) findViewById(R.id.btnyes);
		btnNo = (Button) findViewById(R.id.btnno);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);

		// Reusing the cached list skips the network call when exit ads were already loaded.
		arrAdData = TapToStart_Activity.AdData.getArrAdDataExit();

		if (arrAdData.size() > 0) {
			showAd();
		} else {
			new AdDataExitFetch().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnno:
				finish();
				break;
			case R.id.btnyes:
					// Ask the other screens to close as well
					Intent myIntent = new Intent("ACTION_CLOSE");
					sendBroadcast(myIntent);
					finish();
				break;

			default:
				break;
		}

	}

	/**
	 * Empty override: the back key is ignored, so the screen closes only through Yes or No.
	 */
	@Override
	public void onBackPressed() {
	}

	private void callWhenAdNotVisible() {
	}

	/**
	 * Re-reads the cache because the fetch stores its results there; if it is still empty, the
	 * list is never given an adapter and callWhenAdNotVisible does nothing.
	 */
	private void showAd() {
		arrAdData = TapToStart_Activity.AdData.getArrAdDataExit();
		boolean isAdVisible;
		if (arrAdData.size() > 0) {
			isAdVisible = true;
		} else {
			isAdVisible = false;
		}
		if (isAdVisible) {
			listView = (ListView) findViewById(R.id.listView1);
			ListViewAdapter listViewAdapter = new ListViewAdapter(mContext,
					R.layout.adview_listitem_exit, arrAdData);
			listView.setAdapter(listViewAdapter);
			// Position indexes arrAdData, the same list handed to the adapter, so the tapped row
			// maps to its entry.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					gotoAppStore(arrAdData.get(position).getApp_name(),
							arrAdData.get(position).getPackage_name());

				}
			});

		} else {
			callWhenAdNotVisible();
		}
	}

	/**
	 * Called from UpdateCounter on a background thread; it sends this app's package, the clicked
	 * package and a fixed adtype field. The response is only logged, and network errors are
	 * ignored.
	 */
	private void updateCounter(String clickedpackagename) {
		String adurl = HOST_URL + "updatecount.php";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(adurl);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("frompackagename",
					mContext.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("clickedpackagename",
					clickedpackagename));
			nameValuePairs.add(new BasicNameValuePair("adtype", "2"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.i("Response : ", ""+result);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
	}



	private void gotoAppStore(String appname, final String packagename) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		alertDialogBuilder.setTitle(appname);
		// Not cancelable, so the dialog stays until Yes or No is pressed.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder
				.setMessage(
						"Are you sure you want to open " + appname
								+ " in Play Store?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// The count post runs in the background and is not awaited before the
						// store opens.
						new UpdateCounter().execute(packagename);
						try {
							// The market: URI targets the store app; if no activity can handle it,
							// the catch opens the store's web page for the same package instead.
							mContext.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ packagename)));
						} catch (ActivityNotFoundException anfe) {
							mContext.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("http://play.google.com/store/apps/details?id="
													+ packagename)));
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

	private class UpdateCounter extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... clickedpackagename) {
			// Only the first package name passed to execute is used.
			updateCounter(clickedpackagename[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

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
			// onPostExecute runs on the UI thread, so the list can be built here after the
			// background fetch finishes.
			showAd();
		}
	}

	/**
	 * Posts this app's package name and expects JSON with an integer success field; when success
	 * is 1, each element of data must carry app_name, app_desc, package_name and app_icon strings.
	 */
	private void getAdDataExit() {
		String adurl = HOST_URL + "getadexit.php";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(adurl);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("packagename", mContext
					.getPackageName()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.i("Response : ", "" + result);
			JSONObject jsonObject = new JSONObject(result);
			// A missing success field throws JSONException, which is caught below, so nothing is
			// added and showAd finds whatever the cache already holds.
			success = jsonObject.getInt("success");
				if (success == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject adObject = jsonArray.getJSONObject(i);
						String app_name = adObject.getString("app_name");
						String app_desc = adObject.getString("app_desc");
						String package_name = adObject
								.getString("package_name");
						String app_icon = adObject.getString("app_icon");
						AdData adData = new AdData();
						adData.setApp_name(app_name);
						adData.setApp_desc(app_desc);
						adData.setPackage_name(package_name);
						adData.setApp_icon(app_icon);
						arrAdData.add(adData);
						// The cache is set after every entry, so if parsing fails partway through,
						// the entries added before the failure are still shown.
						AdData.setArrAdDataExit(arrAdData);
					}
				}
		} catch (ClientProtocolException e) {
		} catch (IOException | JSONException e) {
		}
	}

	ListView listView;

	private class ListViewAdapter extends ArrayAdapter<AdData> {
		Context context;
		int layoutResourceId;
		ArrayList<AdData> data = new ArrayList<>();

		public ListViewAdapter(Context context, int layoutResourceId,
							   ArrayList<AdData> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RecordHolder holder;
			// View-holder pattern: a new row is inflated and its child views are looked up once,
			// then the holder is stored as the row's tag so recycled rows skip findViewById.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RecordHolder();
				holder.appIcon = (ImageView) row.findViewById(R.id.appicon);

				holder.appName = (TextView) row.findViewById(R.id.appname);
				holder.appDescription = (TextView) row
						.findViewById(R.id.appdescription);

				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();
			}
			AdData adData = data.get(position);
			// The icon field is loaded by Picasso as a URI string.
			Picasso.with(mContext).load(adData.getApp_icon())
					.into(holder.appIcon);
			holder.appName.setText(adData.getApp_name());
			holder.appDescription.setText(adData.getApp_desc());

			// The typeface is loaded from the asset file again on each getView call, including for
			// recycled rows.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"Bangla MN.ttc");
			holder.appName.setTypeface(typeface);
			holder.appDescription.setTypeface(typeface);
			// setTextSize with a bare number uses scaled pixels, so names show at 18sp and
			// descriptions at 12sp.
			holder.appName.setTextSize(18);
			holder.appDescription.setTextSize(12);

			return row;
		}

	}

	static class RecordHolder {
		ImageView appIcon;
		TextView appName, appDescription;
	}

}
