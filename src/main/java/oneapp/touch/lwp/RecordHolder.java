/*
 * Holds the display and download image views found in the given view; img_select is left unset.
 */
package oneapp.touch.lwp;

import android.view.View;
import android.widget.ImageView;

public class RecordHolder {

    ImageView img_display,img_download, img_select;

    public RecordHolder(View view) {

        img_display = (ImageView) view.findViewById(R.id.img_display);
        img_download = (ImageView) view.findViewById(R.id.img_download);
    }

}
