// Stand-in for the dttv library's app.dttv.dttvlib.MediaPlayer: hands on to android.media.MediaPlayer.
// As the app's UI expects, pause() toggles between pause and resume; calls made in a state where the platform
// player would refuse them are ignored (seekTo then still reports onSeekComplete).
package app.dttv.dttvlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private enum State { IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Handler main = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnCompletionListener completionListener;

    /** hwCodec: hardware decoding wish; the platform player picks its own decoder. */
    public MediaPlayer(Context context, boolean hwCodec) {
        player.setOnPreparedListener(mp -> {
            if (state == State.INITIALIZED) state = State.PREPARED;
            if (preparedListener != null) preparedListener.onPrepared(this);
        });
        player.setOnSeekCompleteListener(mp -> seekComplete());
        player.setOnCompletionListener(mp -> {
            state = State.COMPLETED;
            if (completionListener != null) completionListener.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = State.ERROR; // playback ends as on completion
            if (completionListener != null) completionListener.onCompletion(this);
            return true;
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    /** A file path or URL; a used player is reset first. */
    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            player.reset();
            state = State.IDLE;
        }
        player.setDataSource(path);
        state = State.INITIALIZED;
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    /** Prepares synchronously; onPrepared follows. */
    public void prepare() throws IOException {
        player.prepare();
        if (state == State.INITIALIZED) state = State.PREPARED;
    }

    public void start() {
        if (state == State.PREPARED || state == State.PAUSED || state == State.COMPLETED) {
            player.start();
            state = State.STARTED;
        }
    }

    /** Pauses when playing, resumes when paused. */
    public void pause() {
        if (state == State.STARTED) {
            player.pause();
            state = State.PAUSED;
        } else if (state == State.PAUSED) {
            start();
        }
    }

    public void stop() {
        if (ready()) {
            player.stop();
            state = State.STOPPED;
        }
    }

    /** Position in ms; onSeekComplete follows. */
    public void seekTo(int msec) {
        if (ready() && state != State.STOPPED) {
            player.seekTo(msec);
        } else {
            main.post(this::seekComplete);
        }
    }

    /** Prepared, and not failed or reset since. */
    private boolean ready() {
        return state != State.IDLE && state != State.INITIALIZED && state != State.ERROR;
    }

    private void seekComplete() {
        if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(this);
    }

    public int getCurrentPosition() {
        return !ready() ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return !ready() ? 0 : player.getDuration();
    }

    public int getVideoWidth() {
        return !ready() ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return !ready() ? 0 : player.getVideoHeight();
    }

    public boolean isPlaying() {
        return ready() && player.isPlaying();
    }

    /** Frees the player; it is not used afterwards. */
    public void release() {
        player.release();
        state = State.IDLE;
    }
}
