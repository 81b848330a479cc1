/*
 * Shows one cell per video file path, loading a local thumbnail that shares the video's file name
 * but ends in .jpg and lives in App.videoDirpath. clear and addAll change the stored list and then
 * refresh the view.
 */
package oneapp.touch.lwp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class Mask_Adapter_Two extends BaseAdapter {

    private Context context;
    private List<String> filePathList;

    /**
     * The list is kept by reference, so clear and addAll change the caller's own list, and it must
     * be mutable.
     */
    public Mask_Adapter_Two(Context context, List<String> filePathList) {
        this.context = context;
        this.filePathList = filePathList;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        RecordHolder holder;
        if (view == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            view = layoutInflater.inflate(R.layout.mask_adapter_two, parent, false);
            holder = new RecordHolder();
            holder.ivVideo = (ImageView) view.findViewById(R.id.img_display);
            view.setTag(holder);
        }

        final String filePath = filePathList.get(position);
        final File videoFile = new File(filePath);
        // For example, /a/b/12.mp4 becomes 12.jpg, which is then looked up at videoDirpath/12.jpg.
        // Every ".mp4" in the name is replaced, not just the ending.
        final String fThumb = videoFile.getName().replace(".mp4", ".jpg");
        final String thumbPath = App.videoDirpath + File.separator + fThumb;

        // The holder is read from the tag for both new and recycled cells, which is why it is set
        // before the tag lookup.
        holder = (RecordHolder) view.getTag();
        Picasso.with(context)
                .load("file://" + thumbPath)
                .placeholder(R.drawable.wallplaceholder)
                .into(holder.ivVideo);

        return view;
    }

    @Override
    public int getCount() {
        return filePathList.size();
    }

    @Override
    public String getItem(int position) {
        return filePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    static class RecordHolder {
        ImageView ivVideo;
    }

    public void clear() {
        filePathList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end, and the parameter name hides the field.
     */
    public void addAll(List<String> filePathList) {
        this.filePathList.addAll(filePathList);
        notifyDataSetChanged();
    }
}
