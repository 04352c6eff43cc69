/*
 * Static logger that passes info, warn and error messages to GDTLogger at matching levels. Each
 * message is built as "GDTStreamAD(" + SDK version + ") " + tag + ":" + msg. verbose discards its
 * arguments, and enabled starts true with nothing here changing it.
 */
package com.qq.e.comm.plugin.stream.util;

import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.GDTLogger;

public final class StreamLog {
    private static boolean enabled = true;

    public static void verbose(String tag, String msg) {

    }

    public static void info(String tag, String msg) {
        if (enabled) {
            GDTLogger.i("GDTStreamAD(" + SDKStatus.getIntegrationSDKVersion() + ") " + tag + ":" + msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            GDTLogger.w("GDTStreamAD(" + SDKStatus.getIntegrationSDKVersion() + ") " + tag + ":" + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            GDTLogger.e("GDTStreamAD(" + SDKStatus.getIntegrationSDKVersion() + ") " + tag + ":" + msg);
        }
    }
}
