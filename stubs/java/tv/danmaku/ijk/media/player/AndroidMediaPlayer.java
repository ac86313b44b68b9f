// Stand-in for ijkplayer's AndroidMediaPlayer (tv.danmaku.ijk.media.player), written for this project.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
    private final MediaPlayer mInternalMediaPlayer;

    public AndroidMediaPlayer() {
        // No audio stream type is set here, whereas ijkplayer's constructor sets the music stream.
        mInternalMediaPlayer = new MediaPlayer();
        Forwarder forwarder = new Forwarder();
        mInternalMediaPlayer.setOnPreparedListener(forwarder);
        mInternalMediaPlayer.setOnCompletionListener(forwarder);
        mInternalMediaPlayer.setOnBufferingUpdateListener(forwarder);
        mInternalMediaPlayer.setOnSeekCompleteListener(forwarder);
        mInternalMediaPlayer.setOnVideoSizeChangedListener(forwarder);
        mInternalMediaPlayer.setOnErrorListener(forwarder);
        mInternalMediaPlayer.setOnInfoListener(forwarder);
        mInternalMediaPlayer.setOnTimedTextListener(forwarder);
    }

    public MediaPlayer getInternalMediaPlayer() {
        return mInternalMediaPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mInternalMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mInternalMediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mInternalMediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mInternalMediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mInternalMediaPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        mInternalMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mInternalMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mInternalMediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        try {
            return mInternalMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void release() {
        mInternalMediaPlayer.release();
        resetListeners();
    }

    @Override
    public void reset() {
        mInternalMediaPlayer.reset();
    }

    private class Forwarder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnTimedTextListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            notifyOnPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            notifyOnCompletion();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            notifyOnBufferingUpdate(percent);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            notifyOnSeekComplete();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            notifyOnVideoSizeChanged(width, height, 1, 1);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return notifyOnError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return notifyOnInfo(what, extra);
        }

        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            // Only the text is passed on, while ijkplayer's AndroidMediaPlayer builds IjkTimedText
            // from the bounds as well as the text.
            notifyOnTimedText(text == null ? null : new IjkTimedText(text.getText()));
        }
    }
}
