/*
 * Wraps file encryption and decryption for ordinary content and purchase data, plus a salted
 * file-name hash. The Java path through DataCipher is tried first. Only when it yields an empty
 * result on API levels below 24 do the calls fall back to native methods. The native libraries are
 * loaded only on those levels. Encryption always goes through DataCipher, and purchase data is
 * handled the same way as other content.
 */
package com.teltario.lib.cv.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * All methods are instance methods but keep no state besides the static library loading.
 */
public class CVCryptoManager {
    private static final String SALT_HASH = "bc09b";

    public native String decrypt(Context context, String str) throws FileNotFoundException;

    public native String decryptPurchase(Context context, String str);

    static {
        if (Build.VERSION.SDK_INT < 24) {
            System.loadLibrary("crypto");
            System.loadLibrary("CV-crypto");
        }
    }

    public String decryptNonNative(Context context, String s_filePath) throws FileNotFoundException {
        if (TextUtils.isEmpty(s_filePath)) {
            return "";
        }
        String s_decrypt = DataCipher.decrypt(s_filePath);
        // DataCipher.decrypt returns "" on any failure, so emptiness is the signal to try the
        // native decoder.
        if (TextUtils.isEmpty(s_decrypt) && Build.VERSION.SDK_INT < 24) {
            return decrypt(context, s_filePath);
        }
        return s_decrypt;
    }

    /**
     * The context is ignored; returns 1 on success and 0 on an empty path or failure.
     */
    public int encrypt(Context context, String s_content, String s_filePath) {
        return encrypt(s_content, s_filePath);
    }

    public int encrypt(String s_content, String s_filePath) {
        if (TextUtils.isEmpty(s_filePath)) {
            return 0;
        }
        return DataCipher.encrypt(s_content, s_filePath);
    }

    public String decryptPurchaseNonNative(Context context, String s_filePath) {
        if (TextUtils.isEmpty(s_filePath)) {
            return "";
        }
        String s_purchase = DataCipher.decrypt(s_filePath);
        if (TextUtils.isEmpty(s_purchase) && Build.VERSION.SDK_INT < 24) {
            return decryptPurchase(context, s_filePath);
        }
        return s_purchase;
    }

    public int encryptPurchase(Context context, String s_content, String s_filePath) {
        return encrypt(s_content, s_filePath);
    }

    public int encryptPurchase(String s_content, String s_filePath) {
        return encrypt(s_content, s_filePath);
    }

    /**
     * Returns the lowercase hex SHA-1 of the name with SALT_HASH appended, or "" if hashing fails.
     */
    public String digest(String s_fileName) {
        try {
            String s_tmp = s_fileName + SALT_HASH;
            MessageDigest msgDig = MessageDigest.getInstance("SHA-1");
            msgDig.update(s_tmp.getBytes("UTF-8"), 0, s_tmp.length());
            return convertToHex(msgDig.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return "";
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For byte 0xAF, the high
     * nibble 10 becomes 10-10+97 = 'a' and the low nibble 15 becomes 'f'. The inner loop runs
     * exactly twice per byte, once per nibble.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int highNibble = (b >>> 4) & 15;
            int i2 = 0;
            while (true) {
                int i3;
                if (highNibble < 0 || highNibble > 9) {
                    highNibble = (highNibble - 10) + 97;
                } else {
                    highNibble += 48;
                }
                buf.append((char) highNibble);
                highNibble = b & 15;
                i3 = i2 + 1;
                if (i2 >= 1) {
                    break;
                }
                i2 = i3;
            }
        }
        return buf.toString();
    }
}
