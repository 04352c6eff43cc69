/*
 * Envelope whose data field holds a PullData; toString prints the code and the data.
 */
package co.melrenex.pinkbird.net.response;

import android.support.annotation.Keep;

import co.melrenex.pinkbird.server.model.PullData;

@Keep
public class PullResponse extends BaseResponse {
    public PullData data;

    public PullData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "code: " + getCode() + " data: " + data;
    }
}
