/*
 * Wraps a MediaPlayer and tracks its state in an enum, throwing RuntimeException when a call is
 * made in a state that does not allow it. Listeners set in the constructor update that state on
 * player events and forward each event to overridable hook methods, which do nothing by default.
 * Once an async prepare finishes, playback starts on its own, and completion is also passed to an
 * optional ICompleteListener. A typical run is setDataSource, then prepareAsync, then pause,
 * start, stop or reset, with release at the end.
 */
package oneapp.touch.lwp;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.EnumSet;

import timber.log.Timber;

public class MediaPlayerStateWrapper {
    private static String tag = "MediaPlayerWrapper";
    private ICompleteListener completeListener;



    /**
     * Points to this instance so the anonymous listeners can call the wrapper's hook methods.
     */
    private MediaPlayerStateWrapper mWrapper = this;
    private MediaPlayer mPlayer;

    public enum State {
        IDLE,
        ERROR,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        STOPPED,
        PLAYBACK_COMPLETE,
        PAUSED
    } 

    private State currentState;

     /**
      * The listener fields below are set by field initializers, which run before this body, so
      * they are not null when registered here.
      */
     MediaPlayerStateWrapper() {
        mPlayer = new MediaPlayer();
        currentState = State.IDLE;

         mPlayer.setOnPreparedListener(mOnPreparedListener);
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mPlayer.setOnErrorListener(mOnErrorListener);
        mPlayer.setOnInfoListener(mOnInfoListener);
    }

     public void setCompleteListener(ICompleteListener completeListener) {
        this.completeListener = completeListener;
    }

     public void setDataSource(String path){
         Timber.d("Current State :" + currentState.toString());
        // If the player throws, the state stays IDLE, so setDataSource can be tried again. A path
        // that can't be opened is passed on to the caller.
        if(currentState != State.IDLE){
            throw new RuntimeException();
        }
        try {
            mPlayer.setDataSource(path);
            currentState = State.INITIALIZED;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

     /**
      * No state check here. If prepare fails, the state is left as it was and the error is passed
      * on to the caller.
      */
     public void prepare() {
        try {
            mPlayer.prepare();
            currentState = State.PREPARED;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

     public void prepareAsync() {
        Log.d(tag, "prepareAsync()");
        // Allowed only from INITIALIZED or STOPPED. The state then stays PREPARING until the
        // prepared callback runs.
        if(!EnumSet.of(State.INITIALIZED, State.STOPPED).contains(currentState)){
            throw new RuntimeException();
        }
        mPlayer.prepareAsync();
        currentState = State.PREPARING;
    }

     public boolean isPlaying() {
        Log.d(tag, "isPlaying()");
        // Only the ERROR state is refused. Every other state asks the player directly.
        if(currentState == State.ERROR){
            throw new RuntimeException();
        }
        return mPlayer.isPlaying();
    }

     public void seekTo(int msec) {
        Log.d(tag, "seekTo()");
        if(!EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(currentState)){
            throw new RuntimeException();
        }
        mPlayer.seekTo(msec);
    }
     public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

     public void pause() {
        Log.d(tag, "pause()");
        // Pausing while already paused is allowed and keeps the state PAUSED.
        if(!EnumSet.of(State.STARTED, State.PAUSED).contains(currentState)){
            throw new RuntimeException();
        }
        mPlayer.pause();
        currentState = State.PAUSED;
    }

     public void start() {
        Log.d(tag, "start()");
        if(!EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(currentState)){
            throw new RuntimeException();
        }
        mPlayer.start();
        currentState = State.STARTED;
    }

     public void stop() {
        Log.d(tag, "stop()");
        if(!EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(currentState)){
            throw new RuntimeException();
        }
        mPlayer.stop();
        currentState = State.STOPPED;        
    }

     /**
      * Allowed from any state, and it is the only way back to IDLE, which setDataSource needs.
      */
     public void reset() {
        Log.d(tag, "reset()");
        mPlayer.reset();
        currentState = State.IDLE;
    }

    public State getState(){
        Log.d(tag, "getState()");
        return currentState;
    }

     /**
      * The state is not changed here, so getState still reports the last state after release.
      */
     public void release() {
        Log.d(tag, "release()");
        mPlayer.release();
    }

     /**
      * Marks the player PREPARED, calls the hook, and then starts playback, so after prepareAsync
      * the state ends as STARTED with no start call from the caller.
      */
     private MediaPlayer.OnPreparedListener mOnPreparedListener =  new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Log.d(tag, "on prepared");
            currentState = State.PREPARED;
            mWrapper.onPrepared(mp);
            mPlayer.start();
            currentState = State.STARTED;
        }
    };

     private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Log.d(tag, "on completion");
            // The state is updated before the hook and the listener run, so they already see
            // PLAYBACK_COMPLETE.
            currentState = State.PLAYBACK_COMPLETE;
            mWrapper.onCompletion(mp);
            if (completeListener != null) {
                completeListener.onComplete(mp);
            }
        }
    };

     private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.d(tag, "on buffering update");
            mWrapper.onBufferingUpdate(mp, percent);
        }
    };

     private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(tag, "on error");
            currentState = State.ERROR;
            mWrapper.onError(mp, what, extra);
            // Returning false tells MediaPlayer the error was not handled, so it then calls the
            // completion listener, which changes the state from ERROR to PLAYBACK_COMPLETE and
            // notifies completeListener.
            return false;
        }
    };
     private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.d(tag, "on info");
            mWrapper.onInfo(mp, what, extra);
            return false;
        }
    };


     public int getCurrentPosition() {
        int res = 0;
        // Returns 0 in ERROR instead of asking the player.
        if(currentState != State.ERROR){
            res = mPlayer.getCurrentPosition();
        }
        return res;
    }
     public int getDuration() {
        // In IDLE, INITIALIZED, PREPARING or ERROR, 100 is returned instead of asking the player.
        if(EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED , State.PLAYBACK_COMPLETE).contains(currentState)){
            return mPlayer.getDuration();
        }
        return 100; 
    }
     public void setVolume(int v1, int v2){
        mPlayer.setVolume(v1, v2);
    }

     /**
      * Empty hooks that subclasses can override. Each is called after the wrapper has already
      * updated its state.
      */
     public void onPrepared(MediaPlayer mp) {
    }

     public void onCompletion(MediaPlayer mp) {
    }

     public void onBufferingUpdate(MediaPlayer mp, int percent)  {
    }

     boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
     public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
     /**
      * Receives playback completion and is called after the onCompletion hook, only when set.
      */
     public interface ICompleteListener {
        void onComplete(MediaPlayer mp);
    }



}
