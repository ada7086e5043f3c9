// Stand-in for the Tencent LiteAV SDK's TXCloudVideoView (not served by any registry): a plain
// FrameLayout that TXLivePlayer is bound to and takes snapshots of.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
