// Stand-in for ExtraParams of Tencent's GDT ad SDK (not served): extra request parameters by name.
package com.qq.e.comm.plugin.params;

import java.util.HashMap;

public class ExtraParams extends HashMap<String, Object> {
}
