/*
 * Holds one row of the image table as three int fields that default to 0, with getters and setters
 * that DbHelper fills from a cursor. The two static lists are shared across the process. Their
 * setters replace the list object, so code still holding the old reference keeps seeing the old
 * list.
 */
package oneapp.touch.lwp.database;

import java.util.ArrayList;
import java.util.List;

public class ImageData {
    public static ArrayList<ImageData> arrimagedata = new ArrayList<>();
    public static List<ImageData> arr_image = new ArrayList<>();

    int image_id = 0;
    int down_flag = 0;
    int set_flag = 0;

    public int getDown_flag() {
        return down_flag;
    }

    public void setDown_flag(int down_flag) {
        this.down_flag = down_flag;
    }

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public int getSet_flag() {
        return set_flag;
    }

    public void setSet_flag(int set_flag) {
        this.set_flag = set_flag;
    }

    public static ArrayList<ImageData> getArrimagedata() {
        return arrimagedata;
    }

    public static void setArrimagedata(ArrayList<ImageData> arrimagedata) {
        ImageData.arrimagedata = arrimagedata;
    }

    public static List<ImageData> getArr_image() {
        return arr_image;
    }

    public static void setArr_image(List<ImageData> arr_image) {
        ImageData.arr_image = arr_image;
    }
}
