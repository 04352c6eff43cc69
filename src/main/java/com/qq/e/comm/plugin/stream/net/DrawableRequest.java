/*
 * Decodes the response bytes into a BitmapDrawable that uses a Context's resources. The Context is
 * held only weakly, so a pending request does not keep it alive.
 */
package com.qq.e.comm.plugin.stream.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class DrawableRequest extends Request {
    private WeakReference<Context> contextRef;

    public DrawableRequest(Context context, String url) {
        super(url);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    Object decode(Response response) {
        return decodeDrawable(response);
    }

    Drawable decodeDrawable(Response response) {
        // If the context has already been collected, null is returned and the bytes are never
        // decoded.
        Context context = this.contextRef.get();
        Drawable drawable = null;
        if (context == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }
}
