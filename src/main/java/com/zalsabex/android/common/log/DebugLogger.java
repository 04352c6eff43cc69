/*
 * Wraps Log.d behind a flag that stays off until setEnabled(true) is called.
 */
package com.zalsabex.android.common.log;

import android.util.Log;

public class DebugLogger {
    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

}
