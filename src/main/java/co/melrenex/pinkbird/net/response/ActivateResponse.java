/*
 * Response envelope whose data field carries a DeviceActivateData alongside the code and message
 * inherited from BaseResponse.
 */
package co.melrenex.pinkbird.net.response;

import android.support.annotation.Keep;

import co.melrenex.pinkbird.server.model.DeviceActivateData;

@Keep
public class ActivateResponse extends BaseResponse {
    public DeviceActivateData data;

    @Override
    public String toString() {
        return "code: " + getCode() + " data: " + data;
    }

    public DeviceActivateData getData() {
        return data;
    }
}
