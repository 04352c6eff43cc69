// Stand-in for SDKStatus of Tencent's GDT ad SDK (not served): there is no SDK integrated here, so
// its version is empty.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getIntegrationSDKVersion() {
        return "";
    }
}
