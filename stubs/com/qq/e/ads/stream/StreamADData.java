// Stand-in for StreamADData of Tencent's GDT ad SDK (not served): the data of one stream ad slot.
package com.qq.e.ads.stream;

import java.util.HashMap;
import java.util.Map;

public class StreamADData {
    private final String posId;
    private final Map<String, Object> ext = new HashMap<>();

    public StreamADData(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public Map<String, Object> getExt() {
        return ext;
    }
}
