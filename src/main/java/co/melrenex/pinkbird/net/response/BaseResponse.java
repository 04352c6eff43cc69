/*
 * Common envelope of code and msg that PkApiCallback reads to route every response; code 0 means
 * success.
 */
package co.melrenex.pinkbird.net.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 234513596098152098L;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}
