/*
 * Checks a file against the file blacklist by the MD5 of its content. The blacklist is loaded
 * first, and while the list is empty no file is opened. Otherwise the file is streamed through an
 * MD5 digest and the result is compared as lowercase hex. Any read or digest error is logged and
 * counts as not listed.
 */
package com.security.protection.utils;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Set;

public class FileScan {
    /** True when the MD5 of the file's content is listed in blacklist_files.xml. */
    public static boolean isBlackListed(Context context, File file) {
        Set<String> digests = Utils.loadBlacklist(context, "blacklist_files.xml", "file");
        if (digests.isEmpty()) {
            return false;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = new DigestInputStream(new FileInputStream(file), md5)) {
                // Reading the stream to its end is what passes every byte to the digest.
                IOUtils.consume(in);
            }
            // Signum 1 keeps the value positive, and %032x pads it to 32 hex digits, so a digest
            // that starts with zero bytes still matches its list entry.
            return digests.contains(String.format("%032x", new BigInteger(1, md5.digest())));
        } catch (Exception e) {
            Log.e("FileScan", "Cannot read " + file, e);
            return false;
        }
    }
}
