/*
 * Envelope that adds a success flag to the inherited code and message.
 */
package co.melrenex.pinkbird.net.response;

import android.support.annotation.Keep;

@Keep
public class CommentResponse extends BaseResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
