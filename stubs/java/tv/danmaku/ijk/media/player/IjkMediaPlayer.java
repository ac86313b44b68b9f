// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), written for this project:
// no native decoder; it keeps its options and data source and reports prepared on the main looper.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps options, data source and a playing flag in memory, and prepareAsync just posts onPrepared
 * to the main looper, unlike ijkplayer, which opens and decodes the stream natively.
 */
public final class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Map<Integer, Map<String, String>> mOptions = new HashMap<>();
    private final Handler mEventHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private Map<String, String> mHeaders;
    private boolean mPlaying;

    public void setOption(int category, String name, String value) {
        Map<String, String> options = mOptions.get(category);
        if (options == null) {
            options = new HashMap<>();
            mOptions.put(category, options);
        }
        options.put(name, value);
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    public String getOption(int category, String name) {
        Map<String, String> options = mOptions.get(category);
        return options == null ? null : options.get(name);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        mDataSource = uri.toString();
        mHeaders = headers;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * This ignores the holder, unlike ijkplayer, which renders video into its surface.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mDataSource == null)
            throw new IllegalStateException("prepareAsync called without a data source");
        mEventHandler.post(this::notifyOnPrepared);
    }

    @Override
    public void start() {
        mPlaying = true;
    }

    @Override
    public void stop() {
        mPlaying = false;
    }

    @Override
    public void pause() {
        mPlaying = false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        // This is always 0 here, whereas ijkplayer reports the decoded frame width.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void release() {
        reset();
        resetListeners();
    }

    @Override
    public void reset() {
        mEventHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mDataSource = null;
        mHeaders = null;
    }
}
