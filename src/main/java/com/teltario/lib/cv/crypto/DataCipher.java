/*
 * Encrypts strings into files and decrypts them back with AES/CBC/PKCS5Padding, using a key and IV
 * that createCipher rebuilds at runtime. Content is Base64-encoded before encryption, so decrypt
 * reverses this by Base64-decoding the plaintext bytes into a UTF-8 string. Every failure is
 * caught and printed. Callers see it only as "" from decrypt or 0 from encrypt, and each method
 * opens and closes its own streams.
 */
package com.teltario.lib.cv.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataCipher {
    private static final String CIPHER_ALGO = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGO = "AES";
    private static final String UTF_8 = "UTF-8";

    /**
     * Returns the decrypted text, or "" if the cipher cannot be built or reading, decryption or
     * decoding fails.
     */
    public static String decrypt(String s_filePath) {
        String file_content = "";
        // Mode 2 is Cipher.DECRYPT_MODE.
        Cipher c = createCipher(2);
        if (c == null) {
            return file_content;
        }
        FileInputStream fis = null;
        CipherOutputStream cos = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(s_filePath);
            baos = new ByteArrayOutputStream();
            cos = new CipherOutputStream(baos, c);
            // The file is streamed through the cipher in 4 KB chunks, so only the decrypted output
            // is held in memory.
            byte[] buffer = new byte[4096];
            while (true) {
                int l = fis.read(buffer);
                if (l == -1) {
                    break;
                }
                cos.write(buffer, 0, l);
            }
            baos.flush();
            // Closing the cipher stream flushes the final block into baos
            closeClosableObject(cos);
            closeClosableObject(baos);
            closeClosableObject(fis);
            // Base64 flag 0 is DEFAULT, matching the flag used in encrypt.
            file_content = new String(Base64.decode(baos.toByteArray(), 0), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } catch (Exception e4) {
            e4.printStackTrace();
        } finally {
            // Repeats the closes so streams are released on the exception path too; closing an
            // already closed stream is harmless here.
            closeClosableObject(cos);
            closeClosableObject(baos);
            closeClosableObject(fis);
        }
        return file_content;
    }

    /**
     * Returns 1 when the file was written and 0 otherwise; an existing file at the path is
     * overwritten.
     */
    public static int encrypt(String s_content, String s_filePath) {
        Cipher c = createCipher(1);
        if (c == null) {
            return 0;
        }
        FileOutputStream fos = null;
        CipherOutputStream cos = null;
        try {
            fos = new FileOutputStream(s_filePath);
            cos = new CipherOutputStream(fos, c);
            byte[] data = Base64.encode(s_content.getBytes("UTF-8"), 0);
            cos.write(data, 0, data.length);
            fos.flush();
            // Closing the cipher stream writes the final padded block; without it the file would
            // be truncated and fail to decrypt.
            cos.close();
            closeClosableObject(fos);
            return 1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e2) {
            e2.printStackTrace();
            return 0;
        } finally {
            closeClosableObject(cos);
            closeClosableObject(fos);
        }
    }

    /**
     * Swallows close errors so cleanup in finally blocks can never replace the original outcome.
     */
    public static void closeClosableObject(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns a cipher initialized for opmode (1 encrypt, 2 decrypt), or null on any failure,
     * which both callers check.
     */
    public static Cipher createCipher(int opmode) {
        try {
            String v = String.valueOf(Boolean.FALSE);
            int ascii = v.charAt(v.length() - 1) - 1;
            int[] offsets = new int[]{1, 1, 1, 1, 2, 2, 2, 2};
            int[] bases = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
            char[] symbols = new char[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                symbols[i] = (char) (bases[i] + (ascii / offsets[i]));
            }
            String key = new String(symbols);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update((key + key).getBytes("UTF-8"));
            // MD5 produces 16 bytes, so the key is AES-128.
            byte[] keyBytes = digest.digest();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, KEY_ALGO);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGO);
            // StringBuilder.insert(int, int) inserts the decimal text "35" at the middle of the
            // key string. Arrays.copyOf then truncates, or zero-pads, the UTF-8 bytes to the
            // 16-byte IV that CBC requires.
            cipher.init(opmode, keySpec, new IvParameterSpec(Arrays.copyOf(new StringBuilder(key).insert(key.length() / 2, 35).toString().getBytes("UTF-8"), 16)));
            return cipher;
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (NoSuchPaddingException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        } catch (InvalidKeyException e5) {
            e5.printStackTrace();
        } catch (InvalidAlgorithmParameterException e6) {
            e6.printStackTrace();
        } catch (Exception e7) {
            e7.printStackTrace();
        }
        return null;
    }
}
