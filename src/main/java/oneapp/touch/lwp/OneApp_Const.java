/*
 * Holds app-wide ad settings in public static, non-final fields that any class can read or change:
 * a flag for AdMob ads and the unit IDs for AdMob and FB banner, interstitial and native ads.
 */
package oneapp.touch.lwp;

public class OneApp_Const {

    /*************** Ad Details ***********************/
    public static  boolean isActive_adMob=true;

    public static  String BANNER_AD_PUB_ID="YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static  String INTRESTITIAL_AD_PUB_ID="YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

    public static  String FB_INTRESTITIAL_AD_ID="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static  String FB_BANNER_AD_PUB_ID="YOUR_FB_BANNER_PLACEMENT_ID";
    public static  String FB_NATIVE_AD_PUB_ID="YOUR_FB_NATIVE_PLACEMENT_ID";

}
