/*
 * Returns the response body as a String built with the platform default charset, or null when the
 * response or its data is missing.
 */
package com.qq.e.comm.plugin.stream.net;

import com.qq.e.comm.plugin.stream.util.StreamLog;

public class StringRequest extends Request {
    public StringRequest(String url) {
        super(url);
        StreamLog.verbose("StringRequset", url);
    }

    @Override
    Object decode(Response response) {
        return decodeString(response);
    }

    String decodeString(Response response) {
        if (response == null || response.data == null) {
            return null;
        }
        return new String(response.data);
    }
}
