// Stand-in for the Tencent LiteAV SDK's ITXLivePlayListener (not served by any registry): the
// callback TXLivePlayer reports its play events to.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    /**
     * Called on the main thread. event is a play event code (2004 play begin) or a negative error
     * code (-2301 network disconnected); param holds a description under "EVT_MSG".
     */
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
