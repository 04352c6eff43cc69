// Stand-in for ParamsBuilder of Tencent's GDT ad SDK (not served): collects an ad request's parameters.
package com.qq.e.comm.plugin.params;

public class ParamsBuilder {
    private String posId;

    public ParamsBuilder setPosId(String posId) {
        this.posId = posId;
        return this;
    }
}
