// Stand-in for AdaptiveView of Tencent's GDT ad SDK (not served): the view of a stream ad, which
// reports every touch to its listener and fills its parent.
package com.qq.e.ads.stream.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdaptiveView extends FrameLayout {
    private ViewEventListener eventListener;

    public AdaptiveView(Context context) {
        super(context);
    }

    public void setEventListener(ViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (eventListener != null) {
            eventListener.onDispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void updateParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }
}
