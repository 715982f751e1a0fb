/*
 * Reads a stream to its end into memory as UTF-8 text, closing the stream in every case.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadUtils {

    /** Reads the whole stream as UTF-8 text and closes it; on a read error returns what was read. */
    public static String getStringFromInputStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e("ReadUtils", "read failed", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Should UTF-8 be unsupported, the platform default charset decodes the bytes instead.
            return out.toString();
        }
    }
}
