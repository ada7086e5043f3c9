// Stand-in for the Tencent LiteAV SDK's TXLivePlayer (not served by any registry): decodes no
// stream, but reports play begin or a network error for the address and keeps play state.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A live stream player. All callbacks are delivered on the main thread.
 */
public class TXLivePlayer {

    /** Event: playback has begun. */
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    /** Error: the stream could not be reached. */
    private static final int PLAY_ERR_NET_DISCONNECT = -2301;
    /** Schemes of the stream addresses the player accepts. */
    private static final List<String> SCHEMES = Arrays.asList("rtmp", "rtmps", "http", "https");
    /** Side of the snapshot taken of a view that has not been laid out. */
    private static final int EMPTY_SNAPSHOT_SIZE = 16;

    /**
     * Receives the snapshot taken by {@link #snapshot}.
     */
    public interface ITXSnapshotListener {
        /**
         * bitmap is null when no player view is set.
         */
        void onSnapshot(Bitmap bitmap);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Tags the posted play events, so stopPlay can drop them without dropping snapshots. */
    private final Object eventToken = new Object();
    private ITXLivePlayListener playListener;
    private TXCloudVideoView playerView;
    private boolean started;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        playListener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    /**
     * No sound is played by the stand-in, so there is nothing to mute.
     */
    public void setMute(boolean mute) {
    }

    /**
     * No frames are rendered by the stand-in, so there is nothing to scale.
     */
    public void setRenderMode(int mode) {
    }

    /**
     * Starts playing url, replacing any current playback. An rtmp, rtmps, http or https address
     * with a host reports play begin (2004); anything else reports -2301 and leaves the player
     * stopped.
     *
     * @param type the stream type; every type is played alike
     * @return 0 when playback started, -1 for an unplayable address
     */
    public int startPlay(String url, int type) {
        stopPlay(false);
        if (!isPlayable(url)) {
            postEvent(PLAY_ERR_NET_DISCONNECT, "cannot connect to " + url);
            return -1;
        }
        started = true;
        postEvent(PLAY_EVT_PLAY_BEGIN, "play begin " + url);
        return 0;
    }

    /**
     * Stops playback. Play events not delivered yet are dropped; pending snapshots are not.
     *
     * @param clearLastFrame ignored, no frame is ever shown
     */
    public int stopPlay(boolean clearLastFrame) {
        mainHandler.removeCallbacksAndMessages(eventToken);
        started = false;
        paused = false;
        return 0;
    }

    public void pause() {
        if (started) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }

    /**
     * True between a successful startPlay and stopPlay, except while paused.
     */
    public boolean isPlaying() {
        return started && !paused;
    }

    /**
     * Draws the player view into a bitmap of its size (16 x 16 if it has no size yet) and hands it
     * to listener on the main thread.
     */
    public void snapshot(final ITXSnapshotListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSnapshot(drawPlayerView());
            }
        });
    }

    private Bitmap drawPlayerView() {
        TXCloudVideoView view = playerView;
        if (view == null) {
            return null;
        }
        int width = view.getWidth() > 0 ? view.getWidth() : EMPTY_SNAPSHOT_SIZE;
        int height = view.getHeight() > 0 ? view.getHeight() : EMPTY_SNAPSHOT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean isPlayable(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && SCHEMES.contains(scheme.toLowerCase(Locale.ROOT))
                && host != null && host.length() > 0;
    }

    private void postEvent(final int event, String message) {
        final Bundle param = new Bundle();
        param.putString("EVT_MSG", message);
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ITXLivePlayListener listener = playListener;
                if (listener != null) {
                    listener.onPlayEvent(event, param);
                }
            }
        }, eventToken, SystemClock.uptimeMillis());
    }
}
