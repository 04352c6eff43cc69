// Stand-in for StreamAdManager of Tencent's GDT ad SDK (not served): holds the app's ad listener.
package com.qq.e.comm.plugin.stream;

import com.qq.e.comm.adevent.ADListener;

public class StreamAdManager {
    public static ADListener adListener;
}
