/*
 * Envelope whose data field holds a single string payload.
 */
package co.melrenex.pinkbird.net.response;

public class DeleteResponse extends BaseResponse {
    public String data;

    public String getData() {
        return data;
    }
}
