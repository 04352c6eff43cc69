// Stand-in for HttpConnection of Tencent's GDT ad SDK stream plugin (not served): one HTTP request.
package com.qq.e.comm.plugin.stream.net;

import java.io.IOException;
import java.util.Map;

public interface HttpConnection {
    void setMethod(String method);

    void setTimeout(int timeout);

    void setHeaders(Map<String, String> headers);

    void setBody(String body);

    void setParams(Map<String, String> params);

    void setUrl(String url);

    Response connect() throws IOException;

    void disconnect();
}
