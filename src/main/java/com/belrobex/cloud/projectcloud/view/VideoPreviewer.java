/*
 * A FrameLayout that inflates video_previewer_layout into itself and switches between a
 * SimpleDraweeView picture and a TXCloudVideoView. setOnPlaying hides the picture and shows the
 * video, and stopPlay reverses that. getVideoView hands the video view to callers that drive
 * playback. setImageUri and setImageResource only store their arguments in fields.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrobex.cloud.projectcloud.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class VideoPreviewer extends FrameLayout {

    /**
     * Both shorter constructors chain to the three-argument one, so init runs once whichever
     * constructor is used.
     */
    public VideoPreviewer(@NonNull Context context) {
        this(context, null);
    }

    public VideoPreviewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private TXCloudVideoView videoView;
    private SimpleDraweeView picture;
    private String url;
    private int resId;

    private void init(Context context) {
        // attachToRoot true places the layout's children directly under this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.video_previewer_layout, this, true);

    }

    /**
     * The child lookups happen here, which runs when this view is inflated from XML. Until then
     * videoView and picture are null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = (TXCloudVideoView) findViewById(R.id.video);
        picture = (SimpleDraweeView) findViewById(R.id.picture);
        System.out.println("VideoPreviewer.onFinishInflate");
    }

    public void setOnPlaying() {
        picture.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        System.out.println("VideoPreviewer.setOnPlaying");
    }

    public void stopPlay() {
        picture.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        System.out.println("VideoPreviewer.stopPlay");
    }

    public void setImageUri(String imageUri) {
        this.url = imageUri;
        System.out.println("VideoPreviewer.setImageUri");
    }

    public void setImageResource(int resId) {
        this.resId = resId;
    }

    /**
     * Returns null until onFinishInflate has run.
     */
    public TXCloudVideoView getVideoView() {
        return videoView;
    }
}
