/*
 * Defines drawable primitives that paint themselves onto a Canvas with a Paint supplied by the
 * caller, and report their vertical extent through getTop and getBottom. Round, Rect and
 * ImageShape draw within their stored bounds. Oval and HalfOval translate the canvas before
 * drawing and leave that translation in place, so a caller drawing several shapes on one canvas
 * needs to save and restore around them. Each render returns without drawing when the canvas or
 * paint is null.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 图形
 */

public interface Shape {

    void render(Canvas canvas, Paint paint);

    float getTop();
    
    float getBottom();

    /**
     * A circle centred on x, y whose extent is y minus and plus radius; y 50 and radius 10 give
     * top 40 and bottom 60.
     */
    class Round implements Shape {
        final String KEY_X = "";
        final String KEY_Y = "";
        final String KEY_RADIUS = "radius";

        public float x, y, radius;

        public Round(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        @Override
        public void render(Canvas canvas, Paint paint) {
            if (canvas == null || paint == null) return;

            canvas.drawCircle(this.x, this.y, this.radius, paint);
        }

        @Override
        public float getTop() {
            return y - radius;
        }

        @Override
        public float getBottom() {
            return y + radius;
        }
    }

    /**
     * Draws a drawable resource stretched to fill the given bounds.
     */
    class ImageShape implements Shape {
        private final Context context;
        private final int imgRes;
        private final float left;
        private final float top;
        private final float right;
        private final float bottom;

        public ImageShape(Context context, int imgRes, float left, float top, float right, float bottom) {
            this.context = context;
            this.imgRes = imgRes;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }


        @Override
        public void render(Canvas canvas, Paint paint) {
            if (canvas == null || paint == null || context == null) return;
            // The resource is decoded again on every render. The whole bitmap is scaled into the
            // destination, whose float bounds are truncated to ints, so 10.9 becomes 10.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);
            canvas.drawBitmap(bitmap,
                    new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new android.graphics.Rect((int)left, (int)top, (int)(right),  (int) (bottom)), paint);

        }

        @Override
        public float getTop() {
            return top;
        }

        @Override
        public float getBottom() {
            return bottom;
        }
    }

    /**
     * Axis-aligned rectangle drawn directly from its four bounds.
     */
    class Rect implements Shape {
        final String KEY_LEFT = "left";
        final String KEY_TOP = "top";
        final String KEY_RIGHT = "right";
        final String KEY_BOTTOM = "bottom";


        public float left, top, right, bottom;

        public Rect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void render(Canvas canvas, Paint paint) {
            if (canvas == null || paint == null) return;

            canvas.drawRect(this.left, this.top, this.right, this.bottom, paint);

        }

        @Override
        public float getTop() {
            return top;
        }

        @Override
        public float getBottom() {
            return bottom;
        }

    }

    class Oval implements Shape {
        final String KEY_LEFT = "left";
        final String KEY_TOP = "top";
        final String KEY_RIGHT = "right";
        final String KEY_BOTTOM = "bottom";

        public float left, top, right, bottom;

        public Oval(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void render(Canvas canvas, Paint paint) {
            if (canvas == null || paint == null) return;
            RectF rectF = new RectF(left, top, right, bottom);
            // Shifts the canvas down by half the height before drawing. For top 20 and bottom 60
            // the oval appears from 40 to 80, while getTop and getBottom still report 20 and 60.
            canvas.translate(0, (bottom - top) / 2);
            canvas.drawOval(rectF, paint);
        }

        @Override
        public float getTop() {
            return top;
        }

        @Override
        public float getBottom() {
            return bottom;
        }
    }

    class HalfOval implements Shape {
        final String KEY_LEFT = "left";
        final String KEY_TOP = "top";
        final String KEY_RIGHT = "right";
        final String KEY_BOTTOM = "bottom";

        public float left, top, right, bottom;

        public HalfOval(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void render(Canvas canvas, Paint paint) {
            if (canvas == null || paint == null) return;

            // The rectangle is stretched by half the height on each side, then shifted down by
            // that amount. Top 20 and bottom 60 give move 20 and an oval rectangle from 0 to 80,
            // which is drawn from 20 to 100 in the canvas's original coordinates.
            float move = (bottom - top) / 2;
            RectF rectF = new RectF(left, top - move, right, bottom + move);
            canvas.translate(0, move);
            canvas.drawOval(rectF, paint);
        }

        @Override
        public float getTop() {
            return top;
        }

        @Override
        public float getBottom() {
            return bottom;
        }

        /**
         * Lists the four bounds, for logging.
         */
        @Override
        public String toString() {
            return "HalfOval{" +
                    "left=" + left +
                    ", top=" + top +
                    ", right=" + right +
                    ", bottom=" + bottom +
                    '}';
        }
    }
}
