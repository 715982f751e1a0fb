// Stand-in for the app's copy of commons-codec DigestUtils (package org.apaches); hands on to commons-codec.
package org.apaches.commons.codec.digest;

public class DigestUtils {

    public static String md5Hex(String data) {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
    }
}
