/*
 * Envelope whose data holds a PushData, a nested holder with a failQueue list of strings; toString
 * prints the code and data.
 */
package co.melrenex.pinkbird.net.response;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class PushResponse extends BaseResponse {
    public PushData data;

    public PushData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "code: " + getCode() + " data: " + data;
    }

    public class PushData {
        public List<String> failQueue;
    }

}
