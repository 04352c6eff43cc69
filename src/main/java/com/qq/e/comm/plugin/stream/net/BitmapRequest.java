/*
 * Decodes the response body into a Bitmap. It returns null when the response or its data is
 * missing, and also when BitmapFactory cannot decode the bytes.
 */
package com.qq.e.comm.plugin.stream.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapRequest extends Request {
    public BitmapRequest(String url) {
        super(url);
    }

    @Override
    Object decode(Response response) {
        return decodeBitmap(response);
    }

    Bitmap decodeBitmap(Response response) {
        if (response == null || response.data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
    }
}
