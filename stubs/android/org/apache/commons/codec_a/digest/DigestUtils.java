// Stand-in for the repackaged Apache Commons Codec DigestUtils, written from this app's calls.
package org.apache.commons.codec_a.digest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands the digest on to the served commons-codec.
 */
public class DigestUtils {

    /** Reads the whole stream and returns its MD5 as 32 lowercase hex characters. */
    public static String md5Hex(InputStream data) throws IOException {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
    }
}
