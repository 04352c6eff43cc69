// Stand-in for ADListener of Tencent's GDT ad SDK (not served): receives ad events.
package com.qq.e.comm.adevent;

public interface ADListener {
    void onADEvent(ADEvent event);
}
