/*
 * Fills a list or grid with one cell per integer in values. Each cell loads a remote thumbnail
 * named after that integer and shows a download marker only when the matching video file is
 * missing from the local gallery directory. Recycled cells reuse their views through RecordHolder.
 */
package oneapp.touch.lwp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oneapp.touch.lwp.database.DbHelper;
import oneapp.touch.lwp.database.ImageData;

public class Mask_Adapter extends BaseAdapter{
 
    private Context context;
    private List<Integer> values;
    private List<String> mobileValues;
    ImageData imageData;
    Bitmap crop_bit;
    SharedPreferences sharedPrefs;
    DbHelper db;
    File file1;
    public ArrayList<ImageData> arrimagedata = new ArrayList<>();
 
    /**
     * Only the context and the list are stored, and the list is kept as the same object the caller
     * passed, so a caller that changes it should refresh the adapter.
     */
    public Mask_Adapter(Context context, List<Integer> values) {
        this.context = context;
        this.values = values;
    }
 
    @Override
    public int getCount() {
        return values.size();
    }
 
    @Override
    public Object getItem(int position) {
        return values.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items move.
        return position;
    }
 
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflate the layout if the view is null
        RecordHolder holder = null;
        if (view == null) {
            // Preferences are only looked up when a new cell is inflated.
            sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            sharedPrefs.edit();
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            view = layoutInflater.inflate(R.layout.mask_adapter, parent, false);
 
            holder = new RecordHolder();
            holder.img_display = (ImageView) view .findViewById(R.id.img_display);
            holder.img_download = (ImageView)view.findViewById(R.id.img_download);
            view.setTag(holder);
        }
        else {
            holder = (RecordHolder) view.getTag();
        }
 
        // The file name and the thumbnail both come from the value stored at this position, so
        // position 2 holding 7 looks for 7.mp4 and loads 7.jpg.
        int serial_no = values.get(position);
        final String Video = String.valueOf(serial_no)+ ".mp4";
        File file = new File(App.videoGalleryDirpath + File.separator + Video);
        String fullImagePath = "http://service.example/3d_touch_live_wallpaper_6s/thumbnail/"+ String.valueOf(serial_no) +".jpg";


        // The marker is hidden first and then set again by the file check below, so a recycled
        // cell never keeps the previous item's state.
        holder.img_download.setVisibility(View.GONE);
        //--------------------- display thumbnail ------------------------------
        Picasso.with(context)
                .load(fullImagePath)
                .placeholder(R.drawable.load_placeholder)
                .into(holder.img_display);

        // The check touches the file system on the UI thread each time a cell is bound.
        if(file.exists())
        {
            holder.img_download.setVisibility(View.GONE);
        }
        else
        {
            holder.img_download.setVisibility(View.VISIBLE);
        }
 
        return view;
    }
 
    static class RecordHolder
    {
        ImageView img_display, img_download;
    }
}
