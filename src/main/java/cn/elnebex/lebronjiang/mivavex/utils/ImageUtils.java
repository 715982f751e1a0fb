/*
 * Bitmap helpers: masks a portrait to a shape bitmap, and decodes local image files whole or
 * down-sampled after a bounds-only pass that reads the image size.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImageUtils {

    /**
     * The portrait fitted into the shape: scaled and centre-cropped to the shape's size, then cut
     * to the shape's opaque area. Without a portrait the shape itself is returned.
     */
    public static Bitmap IntegrateTwoImages(Bitmap shape, Bitmap portrait) {
        // Either input may be null: a null portrait returns the shape and a null shape returns the
        // portrait, unchanged.
        if (portrait == null) {
            return shape;
        }
        if (shape == null) {
            return portrait;
        }
        int w = shape.getWidth(), h = shape.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int pw = portrait.getWidth(), ph = portrait.getHeight();
        Rect src;
        // Compares aspect ratios without division; the long casts keep large width-by-height
        // products from overflowing int.
        if ((long) pw * h > (long) ph * w) {
            // Wider portrait, so its width is cropped: shape 100x100 with portrait 200x100 gives
            // cw 100 and source rect (50, 0, 150, 100), the centred square.
            int cw = (int) ((long) ph * w / h);
            src = new Rect((pw - cw) / 2, 0, (pw - cw) / 2 + cw, ph);
        } else {
            int ch = (int) ((long) pw * h / w);
            src = new Rect(0, (ph - ch) / 2, pw, (ph - ch) / 2 + ch);
        }
        canvas.drawBitmap(portrait, src, new Rect(0, 0, w, h), paint);
        // DST_IN keeps the portrait already drawn only where the shape is opaque, scaled by the
        // shape's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(shape, 0, 0, paint);
        return result;
    }

    /** Decodes a local image file; null if it cannot be decoded. */
    public static Bitmap convertPathToBitmap(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes a local image file down-sampled to no less than about width x height; null on failure. */
    public static Bitmap convertPathToBitmap(String path, int width, int height) {
        BitmapFactory.Options ops = bounds(path);
        if (ops == null) {
            return null;
        }
        int sample = 1;
        // Doubles while the halved image would still cover the target: 4000x3000 aimed at 1000x700
        // goes 1, 2, 4 and stops at 4, giving 1000x750.
        while (width > 0 && height > 0
                && ops.outWidth / (sample * 2) >= width && ops.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return decode(path, ops, sample);
    }

    /** Decodes a local image file down-sampled to fit within width x height (e.g. the screen); null on failure. */
    public static Bitmap getZoomBitmapFromUrl(String path, int width, int height) {
        BitmapFactory.Options ops = bounds(path);
        if (ops == null) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            // Uses the larger ratio, rounded up: 4000x3000 into 1080x1920 gives ceil(3.70) = 4, so
            // the decoded image is 1000x750.
            sample = (int) Math.ceil(Math.max((float) ops.outWidth / width, (float) ops.outHeight / height));
        }
        return decode(path, ops, Math.max(sample, 1));
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);
        // A bounds-only decode fills outWidth and outHeight without a bitmap; sizes that are not
        // positive mean the file could not be read as an image.
        return ops.outWidth > 0 && ops.outHeight > 0 ? ops : null;
    }

    private static Bitmap decode(String path, BitmapFactory.Options ops, int sample) {
        // The options from bounds are reused, so the bounds-only flag must be cleared or no bitmap
        // is returned.
        ops.inJustDecodeBounds = false;
        ops.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, ops);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
