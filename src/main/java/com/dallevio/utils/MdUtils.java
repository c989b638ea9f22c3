/*
 * Provides two string hashing helpers. hashFile turns a name into a four-digit bucket string using
 * CRC32. md5 returns the lowercase hex MD5 of a string, borrowing a MessageDigest from a bounded
 * pool of up to 32 and handing it back reset.
 */
package com.dallevio.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.zip.CRC32;

public class MdUtils {
    private final static char[] HEX = { '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private static BlockingQueue<MessageDigest> free = new ArrayBlockingQueue<MessageDigest>(
            32, false);
    
    public static String hashFile(String filename)
    {
        CRC32 checksum = new CRC32();
        // getBytes uses the platform default charset, so results depend on it.
        checksum.update(filename.getBytes());
        int hashid = (int) checksum.getValue();
        // The shift and mask keep 15 bits of the checksum as a non-negative value from 0 to 32767,
        // and the modulo narrows that to 0 to 1999; 37 becomes "0037".
        hashid = (hashid >> 16) & 0x7fff;
        hashid = hashid % 2000;
        
        String newFolder = String.format("%04d", hashid);
        
        return newFolder;
    }
    
    public static String md5(String text)  {
        MessageDigest md = getPooledMd5Digester();
        try {
            md.update(text.getBytes());
            return hex(md.digest());
        } finally {
            releaseResource(md);
        }
    }

    private static String hex(byte[] data) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // Masking after int promotion clears sign extension, so a negative byte such as 0xA3
            // still yields 'a' then '3'.
            out[j++] = HEX[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX[0x0F & data[i]];
        }
        return new String(out);
    }
    
    private static void releaseResource(MessageDigest md) {
        // Reset so the next borrower starts from an empty digest; a full pool drops it.
        md.reset();
        free.offer(md);
    }
    
    /**
     * poll never blocks; an empty pool creates a new digester, and MD5 missing from the platform
     * is rethrown unchecked.
     */
    private static MessageDigest getPooledMd5Digester() {
        try {
            MessageDigest md = free.poll();
            if (md == null) {
                md = MessageDigest.getInstance("MD5");
            } 
            return md;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

}
