package com.teltario.themeapp.util;

import android.util.Base64;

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

public class ThemeDataCipher {
    private static final String KEY_ALGO = "AES";
    private static final String CIPHER_ALGO = "AES/CBC/PKCS5Padding";

    public static final int ENCRYPTION_KEY_1 = 1;

    // this string is used to generate Md5 key and IV param.
    private static String getPublicKey() {
        final String modeNumberFragment = String.valueOf(ThemeUtils.isPhoneMode(null));
        int code = modeNumberFragment.charAt(modeNumberFragment.length() - 1) - 1;
        int[] start = { (char) 1, (char) 1, (char) 1, (char) 1, (char) 2, (char) 2, (char) 2, (char) 2 };
        int[] increment = {-3, 15, 17, 15, -1, 0, 1, 2};
        char[] charArr = new char[start.length];
        for (int i=0 ; i<start.length ; i++) {
            charArr[i] = (char)(code/start[i]+increment[i]);
        }
        String prefix = new String(charArr);
        String publicKey = prefix.concat(prefix);
        return publicKey;
    }

    /** @brief decrypt the theme data file
     * @param inputPath file which is the data going to be decrypt
     * @param outputPath file which is the decrypt data file path.
     * @return true once the whole file is written; false when the input is missing or a read or
     * write fails, which may leave a partial output file.
     */
    public static boolean decrypt(String inputPath, String outputPath) {
        boolean written = false;
        String encryptKeyString = getPublicKey();
        // the IV is built from the first half of the public key
        String halfKey = encryptKeyString.substring(0, encryptKeyString.length() / 2);

        FileInputStream fileInputStream = null;
        CipherOutputStream cipherOutputStream = null;
        FileOutputStream outputFileStream = null;

        String inputFile = inputPath;
        String outputFile = outputPath;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(encryptKeyString.getBytes("UTF-8"));
            byte a[] = md5.digest();

            fileInputStream = new FileInputStream(inputFile);
            outputFileStream = new FileOutputStream(outputFile);

            SecretKeySpec secretKey = new SecretKeySpec(a, KEY_ALGO);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGO);

            StringBuffer sb = new StringBuffer(halfKey);

            sb.insert(halfKey.length() / 2, '#');

            byte ivKey[] = Arrays.copyOf(sb.toString().getBytes("UTF-8"), 16);
            IvParameterSpec params = new IvParameterSpec(ivKey);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, params);

            cipherOutputStream = new CipherOutputStream(outputFileStream, cipher);

            byte[] buffer = new byte[4096];

            int count;

            while ((count = fileInputStream.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0,
                        count);
            }
            outputFileStream.flush();
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(cipherOutputStream);
            ThemeUtils.closeClosableObject(outputFileStream);
            ThemeUtils.closeClosableObject(fileInputStream);
        }
        return written;
    }

    /** @brief use the package name to get the encrypted public key string
     * @param pkgName the theme package name
     * @return the encrypted public key string, or an empty string on failure
     */
    public static String getEncryptPublicKey(String pkgName) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(pkgName.getBytes("UTF-8"));
            byte[] key = Arrays.copyOf(md5.digest(), 32);

            SecretKeySpec secretKeySpec = new SecretKeySpec(key, KEY_ALGO);
            StringBuffer sb = new StringBuffer(pkgName);
            sb.insert(pkgName.length() / 2, '#');
            byte[] ivKey = Arrays.copyOf(sb.toString().getBytes("UTF-8"), 16);
            IvParameterSpec iv = new IvParameterSpec(ivKey);

            Cipher cipher = Cipher.getInstance(CIPHER_ALGO);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);

            //Encode the string key base64
            byte[] base64Key = Base64.encode(getPublicKey().getBytes("UTF-8"), Base64.DEFAULT);
            byte[] cipherKey = cipher.doFinal(base64Key);
            cipherKey = Base64.encode(cipherKey, Base64.DEFAULT);

            return new String(cipherKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
