/*
 * Integer state codes from NONE at -1 up to CANCELED at 4, as constants only.
 */
package co.melrenex.pinkbird.bean;

/**
 * 订阅数据加载状态
 */

public class VipDataStatus {
    public static final int NONE = -1;
    public static final int LOADING = 0;
    public static final int FAIL = 1;
    public static final int FINISH = 2;
    public static final int LOGOUT = 3;
    public static final int CANCELED =4;
}
