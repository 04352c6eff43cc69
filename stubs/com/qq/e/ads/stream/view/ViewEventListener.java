// Stand-in for ViewEventListener of Tencent's GDT ad SDK (not served): told of each touch on an ad view.
package com.qq.e.ads.stream.view;

import android.view.MotionEvent;

public interface ViewEventListener {
    void onDispatchTouchEvent(MotionEvent motionEvent);
}
