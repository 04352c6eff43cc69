// Stand-in for Response of Tencent's GDT ad SDK stream plugin (not served): an HTTP status and body.
package com.qq.e.comm.plugin.stream.net;

public class Response {
    public int code;
    public byte[] data;
}
