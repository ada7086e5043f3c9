// Stand-in for the Tencent LiteAV SDK's TXLiveBase (not served by any registry): reports the
// version of this stand-in.
package com.tencent.rtmp;

public class TXLiveBase {

    private static final String SDK_VERSION = "0.0.0-standin";

    private TXLiveBase() {
    }

    public static String getSDKVersionStr() {
        return SDK_VERSION;
    }
}
