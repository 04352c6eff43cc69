/*
 * Envelope whose data field holds a list of DeviceAccount entries; toString prints the code and
 * the whole list.
 */
package co.melrenex.pinkbird.net.response;

import android.support.annotation.Keep;

import co.melrenex.pinkbird.server.model.DeviceAccount;

import java.util.ArrayList;

@Keep
public class DeviceAccountsResponse extends BaseResponse {
    public ArrayList<DeviceAccount> data;

    @Override
    public String toString() {
        return "code: " + getCode() + " data: " + data;
    }

    public ArrayList<DeviceAccount> getData() {
        return data;
    }
}
