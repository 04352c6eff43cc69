/*
 * Helpers that decode, crop, mask, desaturate and rotate bitmaps. decodeSampledFile chains them:
 * it reads the image bounds, picks a sample size, decodes, center-crops to the requested size and
 * then rotates by the file's EXIF orientation. Most operations catch OutOfMemoryError, clear
 * Glide's memory cache and retry before giving up. centerCropScale and rotate recycle their input
 * once they have produced a different bitmap, so callers must use only the returned bitmap
 * afterwards.
 */
package co.melrenex.pinkbird.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;

import co.melrenex.pinkbird.application.App;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Returns the largest whole downsampling factor that keeps the limiting dimension at least as
     * large as requested; options must already hold outWidth and outHeight from a bounds-only
     * decode. Example: a 4000x3000 image with a 1000x1000 request gives min(4, 3) = 3. A request
     * larger than the image gives 0, which the decoder treats as 1, and with no positive request
     * the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth > 0) {
            if (reqHeight > 0) {
                inSampleSize = Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight);
            } else {
                inSampleSize = options.outWidth / reqWidth;
            }
        } else if (reqHeight > 0) {
            inSampleSize = options.outHeight / reqHeight;
        }
        return inSampleSize;
    }

    public static Bitmap centerCropScale(Bitmap src, int toWidth, int toHeight) {
        if (src == null) {
            return null;
        }
        // Non-positive targets, or a source that already equals the target in width or in height,
        // are returned unchanged without cropping.
        if (toWidth <= 0 || toHeight <= 0 || (src.getWidth() == toWidth || src.getHeight() == toHeight)) {
            return src;
        }

        Matrix m = new Matrix();

        // If it is not the same size, it is scaled first and then cropped.
        float horizontal = src.getWidth() / (float) toWidth;
        float vertical = src.getHeight() / (float) toHeight;
        // The smaller ratio makes a window of the target's aspect fit inside the source. Example:
        // 1200x800 to 300x100 gives ratios 4 and 8 and a scale of 4. That yields a 1200x400
        // window, which a 0.25 scale turns into 300x100.
        float srcScaleSize = horizontal < vertical ? horizontal : vertical;
        int x = (int) (toWidth * srcScaleSize);
        int y = (int) (toHeight * srcScaleSize);

        // These clamps keep the float product from exceeding the source through rounding.
        if (x > src.getWidth()) {
            x = src.getWidth();
        }

        if (y > src.getHeight()) {
            y = src.getHeight();
        }

        float scale = 1.0f / srcScaleSize;
        m.setScale(scale, scale);

        // The window is centered horizontally.
        int bitmapX = (src.getWidth() - x) >> 1;
        // Vertically the window is centered on one third of the height, favouring the top of the
        // image; in the example that is 800/3 - 400/2 = 66. It is clamped to 0 when the window is
        // taller than two thirds of the height. Since y is at most the height, the window cannot
        // run past the bottom.
        int bitmapY = src.getHeight() / 3 - y / 2;
        if (bitmapY < 0) {
            bitmapY = 0;
        }

        Bitmap ret = null;
        try {
            ret = Bitmap.createBitmap(src, bitmapX, bitmapY, x, y, m, true);
            // The source is recycled only after a distinct bitmap exists, so a failed attempt
            // leaves it usable.
            if (ret != src) {
                src.recycle();
            }
        } catch (OutOfMemoryError error) {
            // Freeing Glide's memory cache gives one retry a chance to succeed.
            Glide.get(App.context).clearMemory();
            try {
                ret = Bitmap.createBitmap(src, bitmapX, bitmapY, x, y, m, true);
                if (ret != src) {
                    src.recycle();
                }
            } catch (OutOfMemoryError ex) {
                if (ret != null) {
                    ret.recycle();
                }
                System.gc();
                ret = null;
            }
        }
        // If both attempts fail, the unscaled source is returned instead of null.
        return ret != null ? ret : src;
    }

    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        Bitmap bm = null;
        if (file != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, and
            // calculateInSampleSize needs both.
            if (reqWidth > 0 || reqHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
            } else {
                options.inJustDecodeBounds = false;
            }

            // The orientation is read separately because BitmapFactory does not apply the EXIF
            // orientation tag.
            int exifRotation = getExifRotation(file.getPath());
            try {
                bm = BitmapFactory.decodeFile(file.getPath(), options);
                // With no positive requested size, centerCropScale hands back the decoded bitmap
                // as is.
                bm = centerCropScale(bm, reqWidth, reqHeight);
                if (exifRotation > 0) {
                    bm = rotate(bm, exifRotation);
                }
            } catch (OutOfMemoryError e) {
                Glide.get(App.context).clearMemory();
                try {
                    // Retry with a doubled sample size; 0 means 1 to the decoder
                    options.inSampleSize = Math.max(options.inSampleSize, 1) * 2;
                    bm = BitmapFactory.decodeFile(file.getPath(), options);
                    bm = centerCropScale(bm, reqWidth, reqHeight);
                    if (exifRotation > 0) {
                        bm = rotate(bm, exifRotation);
                    }
                } catch (OutOfMemoryError error) {
                    System.gc();
                    try {
                        // The third attempt doubles the sample size again, which quarters the
                        // pixel count once more.
                        options.inSampleSize *= 2;
                        bm = BitmapFactory.decodeFile(file.getPath(), options);
                        bm = centerCropScale(bm, reqWidth, reqHeight);
                        if (exifRotation > 0) {
                            bm = rotate(bm, exifRotation);
                        }
                    } catch (OutOfMemoryError ex) {
                        // When all three attempts fail, null is returned.
                        if (bm != null) {
                            bm.recycle();
                            bm = null;
                        }
                    }
                }
            }
        }
        return bm;
    }

    public static Bitmap roundCorners(Bitmap bitmap, float roundPx) {
        Bitmap output = null;

        //Fall back to a corner radius of 5 when none is given
        if (roundPx <= 0f) {
            roundPx = 5f;
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Only the paint's alpha shapes the mask; under SRC_IN the visible colours come from the
        // bitmap.
        paint.setColor(0xff424242);

        try {
            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            //The entire canvas area is transparent
            canvas.drawARGB(0, 0, 0, 0);

            //Draw a rounded rectangle on the canvas with the #424242 paint
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            //Use SRC_IN mode to keep the source only inside the rounded rectangle
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Using the same rect as source and destination copies the bitmap one to one; the
            // input bitmap is not recycled.
            canvas.drawBitmap(bitmap, rect, rect, paint);
            //Returns a new drawn format set to ARGB_8888 Bitmap object
            return output;
        } catch (OutOfMemoryError e) {
            Glide.get(App.context).clearMemory();
            // The retry uses a fresh paint because the first one may already carry SRC_IN. Drawing
            // the mask onto the transparent canvas in that mode would leave it empty.
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setColor(0xff424242);
            try {
                output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(output);

                //The entire canvas area is transparent
                canvas.drawARGB(0, 0, 0, 0);

                //Draw a rounded rectangle on the canvas with the #424242 paint
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint2);
                //Use SRC_IN mode to keep the source only inside the rounded rectangle
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawBitmap(bitmap, rect, rect, paint2);
                //Returns a new drawn format set to ARGB_8888 Bitmap object
                return output;
            } catch (OutOfMemoryError error) {
                // If the retry also fails, null is returned.
                if (output != null) {
                    output.recycle();
                    output = null;
                }
            }
        }
        return output;
    }

    public static Bitmap circleCrop(Bitmap source) {
        // Side of the largest centered square: 400x300 gives size 300, x = 50 and y = 0.
        final int size = Math.min(source.getWidth(), source.getHeight());

        final int x = (source.getWidth() > size) ? (source.getWidth() - size) / 2 : 0;
        final int y = (source.getHeight() > size) ? (source.getHeight() - size) / 2 : 0;
        Bitmap output = null;
        // centered square area of the source
        final Rect srcRect = new Rect(x, y, x + size, y + size);
        final RectF dstRect = new RectF(0f, 0f, size, size);
        Paint paint = new Paint();
        try {
            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);

            paint.setAntiAlias(true);
            // The circle fills the square output, and its opaque pixels become the mask for
            // SRC_IN.
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);

            // SRC_IN keeps the source only where the circle was drawn
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(source, srcRect, dstRect, paint);
        } catch (OutOfMemoryError e) {
            try {
                Glide.get(App.context).clearMemory();
                output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                // The retry takes a new paint for the same reason as in roundCorners: the old one
                // may already have SRC_IN set.
                paint = new Paint();
                Canvas canvas = new Canvas(output);

                paint.setAntiAlias(true);
                canvas.drawCircle(size / 2, size / 2, size / 2, paint);

                // SRC_IN keeps the source only where the circle was drawn
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawBitmap(source, srcRect, dstRect, paint);
            } catch (OutOfMemoryError error) {
                // A second failure gives null; the source is never recycled by this method.
                if (output != null) {
                    output.recycle();
                    output = null;
                }
            }
        }

        return output;
    }

    /**
     * Draws the source through a saturation-0 colour matrix into a same-sized ARGB_8888 bitmap.
     * Unlike the other helpers, it has no OutOfMemoryError handling and leaves the input alive.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGray);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGray;
    }

    /**
     * Rotates by the given degrees about the centre. The input bitmap is recycled only
     * when a new one is produced. On OutOfMemoryError the original is returned unrotated.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            // Because the rotation runs inside createBitmap, the output is sized to the rotated
            // bounds, so 90 or 270 degrees swaps width and height.
            matrix.setRotate(degrees, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
            try {
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != rotateBitmap) {
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }

        return bitmap;
    }

    public static int getExifRotation(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        } else {
            ExifInterface exifInterface;
            try {
                // A file that can't be read reports 0 instead of failing.
                exifInterface = new ExifInterface(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }

            // Mirrored orientations and a missing tag fall through to 0; only the three plain
            // rotations give a nonzero angle.
            int rotateType = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int result = 0;
            switch (rotateType) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
            }

            return result;
        }
    }
}
