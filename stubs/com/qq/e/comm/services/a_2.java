// Stand-in for the GDT ad SDK's error-report service (Tencent, not served), under the obfuscated name
// the first commit's GDTLogger calls. There is no report server here: nothing is sent.
package com.qq.e.comm.services;

public class a_2 {
    public static void a() {
    }

    public static void a(String message, Throwable cause) {
    }
}
