// Stand-in for ADEvent of Tencent's GDT ad SDK (not served): an event type with its parameters.
package com.qq.e.comm.adevent;

public class ADEvent {
    private final int type;
    private final Object[] params;

    public ADEvent(int type, Object[] params) {
        this.type = type;
        this.params = params;
    }
}
