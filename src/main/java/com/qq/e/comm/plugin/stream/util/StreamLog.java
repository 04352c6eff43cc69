package com.qq.e.comm.plugin.stream.util;

import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.GDTLogger;

/**
 * Every message is prefixed with the integration SDK version and the tag.
 */
public final class StreamLog {
    private static boolean enabled = true;

    /**
     * Does nothing, so verbose messages are never written.
     */
    public static void verbose(String str, String str2) {

    }

    public static void info(String str, String str2) {
        if (enabled) {
            GDTLogger.i("GDTStreamAD(" + SDKStatus.getIntegrationSDKVersion() + ") " + str + ":" + str2);
        }
    }

    public static void warn(String str, String str2) {
        if (enabled) {
            GDTLogger.w("GDTStreamAD(" + SDKStatus.getIntegrationSDKVersion() + ") " + str + ":" + str2);
        }
    }

    public static void error(String str, String str2) {
        if (enabled) {
            GDTLogger.e("GDTStreamAD(" + SDKStatus.getIntegrationSDKVersion() + ") " + str + ":" + str2);
        }
    }
}
