/*
 * Runs a live wallpaper whose active engine, returned by onCreateEngine, plays a muted video on
 * the wallpaper surface from the path stored under PREF_CURRENT_VIDEO_PATH_PREVIEW in the default
 * shared preferences. The player exists only between onSurfaceCreated and onSurfaceDestroyed. It
 * is paused and resumed with visibility, loops by seeking to 0 on completion, and is reloaded or
 * dropped when an ACTION_VIDEO_CHANGE broadcast arrives. A second engine class draws numbered
 * image folders from external storage as a flip-book, redrawing about every 37 ms on the service's
 * shared handler and decoding each frame down to the surface size.
 */
package oneapp.touch.lwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;

import timber.log.Timber;

public class MyWallpaperService extends WallpaperService
{
    /**
     * Shared by every engine the service creates; built with no looper argument, so it posts to
     * the thread that constructs the service, and the frame engine's drawRunner runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Written by the frame engine's onSurfaceChanged; stays 0 until a surface has been sized.
     */
    static int _width = 0; // width for my live wallpaper
    static int _height = 0; // height for my live wallpaper

    @Override
    public WallpaperService.Engine onCreateEngine()
    {
        // Each call builds a fresh video engine, so a preview and the installed wallpaper each get
        // their own player and receiver.
        return new WallpaperEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TAG", "-----------Service Started--------------");
    }

    @Override
    public void onDestroy() {
        Log.i("TAG", "-----------Service Destroyed--------------");
        super.onDestroy();
    }

    /**
     * Flip-book engine: draw() picks a folder from preferences, decodes one file per call and
     * reschedules itself while visible.
     */
    private class MyWallpaperEngine extends Engine
    {
        // service  class for live wallpaper
        private static final String TAG = "service";
        /**
         * Filtering and dithering smooth the scaled bitmap drawn in draw().
         */
        private Paint paint = new Paint();
        /**
         * Gates rescheduling in draw(); cleared on hide and on surface destruction so the loop
         * stops.
         */
        private boolean visible = true;
        private int width;
        private int height;
        File targetDirector;
        File[] files;
        Canvas canvas;
        Bitmap mainBitmap;
        int image_id = 0;
        /**
         * Root path for both folder layouts built in draw().
         */
        String ExternalStorageDirectoryPath = Environment
                .getExternalStorageDirectory()
                .getAbsolutePath();
        int i = 0;
        /**
         * Set once the forward pass reaches the last file; draw() then steps bitmapIndex down
         * instead of up.
         */
        boolean reverse = false;
        String str_main;
        String targetPath;

        /**
         * Configures the paint and posts the first draw to the shared handler.
         */
        public MyWallpaperEngine() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 1;
            options.inPurgeable = true;


            // set anti-alias flag for paint
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Stored so draw() knows whether to post the next frame.
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                // Drops the pending frame so nothing is decoded while hidden.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Clearing visible as well as removing the callback keeps any later draw() from
            // rescheduling itself.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A touch restarts the forward pass from the current bitmapIndex and draws a frame at
            // once; draw() then replaces the pending runner so frames are not doubled.
            reverse=false;
            draw();
            super.onTouchEvent(event);
         }



        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Returns the largest power of two that, dividing half of each raw dimension, still leaves
         * both halves at or above the request. Example: raw 2160x3840 with a 1080x1920 request
         * gives halves 1080 and 1920; size 1 passes and becomes 2, then 960 < 1920 stops the loop,
         * returning 2. Raw 4320x7680 returns 4.
         */
        public int calculateInSampleSize(
                BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            // outWidth and outHeight are filled by the bounds-only decode the caller runs first.
            final int width = options.outWidth;
            Log.i("TAG", "Actual Size :" + width + "x" + height);

            int inSampleSize = 1;

            // Images no larger than the request in either direction decode at full size.
            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        Bitmap bitmap,retVal;
        Matrix matrix = new Matrix();
        /**
         * Two-pass decode: read only the bounds, choose a sample size, then decode the pixels.
         * Both branches stretch the result to the engine's width and height fields, not to
         * reqWidth and reqHeight, which draw() passes as the same values; viewOrientation rotates
         * by 90 degrees before scaling.
         */
        public Bitmap decodeSampledBitmapFromResource(String pathName,
                                                      int reqWidth, int reqHeight, boolean viewOrientation) {

            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();


            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile fills only the out dimensions and allocates
            // no pixels.
            BitmapFactory.decodeFile(pathName, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFile(pathName, options);
            Bitmap scaled;
            if(viewOrientation)
            {
                // The matrix is a shared field, so it is reset before each use to keep rotations
                // from piling up.
                matrix.reset();
                matrix.postRotate(90);
                Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, false);
                // Each intermediate bitmap is recycled once the next one is built, so only the
                // scaled result stays alive.
                decoded.recycle();
                scaled = Bitmap.createScaledBitmap(rotated, width, height, false);
                rotated.recycle();

            }
            else
            {
                scaled = Bitmap.createScaledBitmap(decoded, width, height, false);
            }
            return scaled;
        }

        /**
         * Initialized at engine construction; draw() fetches the preferences again on each call.
         */
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this.getApplicationContext());
        /*
         * (non-Javadoc)
         *
         * @see
         * android.service.wallpaper.WallpaperService.Engine#onSurfaceChanged
         * (android.view.SurfaceHolder, int, int, int)
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            // Copied to the static fields so the service-level size matches the last surface
            // change.
            MyWallpaperService._width = width;
            MyWallpaperService._height = height;
            this.width = width;
            this.height = height;


            super.onSurfaceChanged(holder, format, width, height);

        }


        /**
         * Draws one frame per call. The str_main preference picks the source: "server" reads the
         * folder named by pos_server under external storage unrotated, "gallery" reads a subfolder
         * named by pos_gallery rotated 90 degrees, and any other value keeps the previous file
         * list. With no canvas or no file list, the bundled default wallpaper is decoded instead.
         */
        private void draw()
        {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this);
            final SurfaceHolder holder = getSurfaceHolder();
            str_main=sharedPrefs.getString("str_main","");
            boolean viewOrientation = false;
            if(str_main.equalsIgnoreCase("server")){
                int intValue_ser=sharedPrefs.getInt("pos_server", 0);
                targetPath=ExternalStorageDirectoryPath+"/"+intValue_ser+"/";
                targetDirector=new File(targetPath);
                // listFiles returns null when the folder is missing or unreadable, which sends
                // draw() to the default image.
                files = targetDirector.listFiles();
                viewOrientation = false;
            }else if(str_main.equalsIgnoreCase("gallery")){
                int intValue_gall=sharedPrefs.getInt("pos_gallery", 0);
                targetPath=ExternalStorageDirectoryPath+"/SG Developers/"+intValue_gall+"/";
                targetDirector=new File(targetPath);
                files = targetDirector.listFiles();
                viewOrientation = true;
                Log.i("TAG","Bitmap Index :"+bitmapIndex);
            }
            Bitmap bitmapToDraw = null;
            try
            {
                canvas = holder.lockCanvas();
                if (canvas != null && files!=null)
                {

                    // Play the frames forward, then backward
                    if(bitmapIndex<files.length && !reverse)
                    {
                        bitmapToDraw = decodeSampledBitmapFromResource(files[bitmapIndex++].getAbsolutePath(), width, height, viewOrientation);
                        if (bitmapIndex == files.length) {
                            reverse = true;
                            bitmapIndex = files.length - 1;
                        }
                    }
                    if(reverse)
                    {
                        if(bitmapIndex <= 0)
                        {
                            bitmapIndex=0;
                            bitmapToDraw=decodeSampledBitmapFromResource(files[bitmapIndex].getAbsolutePath(),width,height, viewOrientation);
                        }
                        else {
                            bitmapToDraw = decodeSampledBitmapFromResource(files[bitmapIndex].getAbsolutePath(), width, height, viewOrientation);
                            bitmapIndex--;
                        }
                    }
                }
                else
                {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.default_wallpaper);
                    // Scaled to the last reported surface size so it fills the canvas from the
                    // top-left corner.
                    bitmapToDraw =  Bitmap.createScaledBitmap(bitmap, width, height, false);
                }
                if (bitmapToDraw != null && canvas != null) {
                    canvas.drawBitmap(bitmapToDraw, 0, 0, paint);
                }
            }
            finally
            {
                // The finally block unlocks and posts even when a decode throws, so a failed frame
                // does not leave the surface locked.
                if(canvas != null)
                {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Reschedule the next redraw
            handler.removeCallbacks(drawRunner);
            // Removing first keeps a single pending drawRunner even when draw() was called
            // directly from onTouchEvent; 37 ms gives roughly 27 frames per second.
            if (visible) {
                handler.postDelayed(drawRunner, 37L);
            }
        }

        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        /**
         * Position in files of the next frame, carried across draw() calls.
         */
        int bitmapIndex =0;
    }

    /**
     * Video engine: one player per surface, created in onSurfaceCreated and released in
     * onSurfaceDestroyed, plus a broadcast receiver registered for the engine's whole life.
     */
    public class WallpaperEngine extends Engine {

        private MediaPlayerStateWrapper mediaPlayer;
        private GestureDetector gestureDetector;
        SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
        boolean isSurfaceCreated = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                MyWallpaperService.this.getApplicationContext());

        private VideoChangeReceiver videoChangeReceiver;

        public WallpaperEngine() {
            // The detector turns touches forwarded by onTouchEvent into the double-tap callback.
            gestureDetector = new GestureDetector(getBaseContext(), new GestureListener());
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Registered here and unregistered in onDestroy, tying the receiver to the engine's
            // lifetime rather than to the surface's.
            videoChangeReceiver=new VideoChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(VideoChangeReceiver.ACTION_VIDEO_CHANGE);
            getBaseContext().registerReceiver(videoChangeReceiver,intentFilter);
            Log.i("TAG", "Wallpaper Engine->START");
        }

        @Override
        public void onDestroy() {
            Log.i("TAG", "Wallpaper Engine->END");
            getBaseContext().unregisterReceiver(videoChangeReceiver);
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.gc();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            isSurfaceCreated = true;
            // The path is read from preferences each time a surface appears, so a change made
            // while no surface existed takes effect here.
            mediaPlayer = new MediaPlayerStateWrapper();
            mediaPlayer.setSurface(holder.getSurface());
            String videoPath=sharedPrefs.getString("PREF_CURRENT_VIDEO_PATH_PREVIEW", "");
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            // Volume 0 on both channels keeps the wallpaper silent.
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setCompleteListener(new MediaPlayerStateWrapper.ICompleteListener() {
                @Override
                public void onComplete(final MediaPlayer mediaPlayer) {
                    // Seeking back to 0 and starting again on completion makes the video loop.
                    mediaPlayer.seekTo(0);
                    // The parameter shadows the field: seekTo goes to the player handed to the
                    // listener, while play() checks and starts the wrapper field.
                    play();
                }
            });
            mediaPlayer.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // No player while the surface is destroyed; the next onSurfaceCreated starts one.
            if (mediaPlayer == null) {
                return;
            }
            if (!visible) {
                if (mediaPlayer.isPlaying()) {
                    // Pausing rather than stopping lets the video resume where it left off when
                    // shown again.
                    mediaPlayer.pause();
                }
            } else {
                if(!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Timber.d("Surface Destroyed :Preview ?" + isPreview());
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release(); // a released player can't be reused; a new one is created with the next surface
                    mediaPlayer = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.gc();
            super.onSurfaceDestroyed(holder);
        }

        /**
         * Receives ACTION_VIDEO_CHANGE broadcasts sent to the service's context while the engine
         * exists.
         */
        class VideoChangeReceiver extends BroadcastReceiver {
            public static final String ACTION_VIDEO_CHANGE = "ACTION_VIDEO_CHANGE";
            @Override
            public void onReceive(Context context, Intent intent) {

                // Non-preview engines reload the current video path and restart muted. The preview
                // engine stops and releases its player instead. Without a surface there is no
                // player, and the next onSurfaceCreated loads the stored path.
                if (mediaPlayer == null) {
                    return;
                }
                if (!isPreview()) {
                    String videoPath =sharedPrefs.getString("PREF_CURRENT_VIDEO_PATH_PREVIEW", "");
                    Timber.d("VideoChangeReceiver---->onReceive->path");
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // Reset before setDataSource so the player can take the new source.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setVolume(0, 0);
                    mediaPlayer.start();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    // With the field null, visibility changes and broadcasts return early until
                    // the next onSurfaceCreated builds a player.
                    mediaPlayer = null;
                }
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // The detector sees each touch after the base engine has handled it.
            gestureDetector.onTouchEvent(event);
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to recognize the double tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap starts playback when the player reports it is not playing.
                play();
                return true;
            }
        }

        /**
         * Starts only when not already playing; used by both the double tap and the completion
         * loop.
         */
        private void play() {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }
}
