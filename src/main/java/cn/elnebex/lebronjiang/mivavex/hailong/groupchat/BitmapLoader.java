/*
 * Decodes in two passes: the first reads only the picture's dimensions, and the second decodes
 * with a power-of-two sample size chosen from them.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.groupchat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local picture files down-sampled to about the size they are shown at.
 */
public class BitmapLoader {

    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);
        int sample = 1;
        // Doubles the sample while both halved sides still reach the target, e.g. 4000x3000 for
        // 1000x750 gives 4 and a 1000x750 bitmap. An unreadable file leaves the bounds at -1, so
        // sample stays 1 and the second decode returns null.
        while (ops.outWidth / (sample * 2) >= width && ops.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        ops.inSampleSize = sample;
        ops.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, ops);
    }

    /**
     * With square set, the centre square of the picture is returned, so that scaling it to a tile
     * does not distort it.
     */
    public static Bitmap getBitmapFromFile(String path, int width, int height, boolean square) {
        Bitmap bitmap = getBitmapFromFile(path, width, height);
        if (!square || bitmap == null || bitmap.getWidth() == bitmap.getHeight()) {
            return bitmap;
        }
        // Cropping 1000x750 gives a 750 square starting at x 125.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
