/*
 * Reads a whole file into memory and returns its bytes as one Base64 string; the
 * try-with-resources block closes the stream on both success and failure.
 */
package com.albelio.assistant.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 编码
 */
public class Base64Utils {

    /** 读出图片文件并编码为 Base64 文本，读取失败返回 null */
    public static String getImageStr(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, and each pass copies only the n bytes actually read,
            // so a short last block adds no stale bytes.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // NO_WRAP keeps the result on a single line with no inserted line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
