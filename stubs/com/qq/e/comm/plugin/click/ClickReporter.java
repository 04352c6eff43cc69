// Stand-in for ClickReporter of Tencent's GDT ad SDK (not served): there is no report server here,
// so a click is only written to the log.
package com.qq.e.comm.plugin.click;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ClickReporter {
    private static final ClickReporter INSTANCE = new ClickReporter();

    public static ClickReporter getInstance() {
        return INSTANCE;
    }

    public void report(View view, MotionEvent event) {
        Log.i("ClickReporter", "click at " + event.getX() + "," + event.getY() + " on " + view);
    }
}
