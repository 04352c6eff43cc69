// Stand-in for the GDT ad SDK's error-report service (Tencent, not served), under the obfuscated name
// GDTLogger calls. There is no report server here: nothing is sent.
package com.qq.e.comm.services;

public class a {
    public static void a() {
    }

    public static void a(String message, Throwable cause) {
    }
}
