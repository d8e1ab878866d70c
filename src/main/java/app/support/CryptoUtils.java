/*
 * Provides the app's encryption helpers: AES/CBC streams and files keyed from a package-dependent
 * secret, a separately packed "limit free" blob that is RSA-verified and then AES-decrypted, RSA
 * signature checks against embedded public keys, chunked RSA encryption, and SHA-1 hashing. File,
 * reader, writer and stream openers all build their cipher through getCipher, which chains
 * deriveSecret into md5 for the key and into deriveIv for the IV. Almost every public method
 * catches all exceptions, logs them under the CipherUtils tag and returns null, false, -1 or an
 * empty value instead of throwing.
 */
package app.support;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

/**
 * Utility for encryption or decryption.
 */
public final class CryptoUtils {

    /**
     * Single shared instance; the static entry points delegate to it, and the class holds no
     * mutable state.
     */
    public static final CryptoUtils INSTANCE = new CryptoUtils();

    private CryptoUtils() {
        // use singleton
    }

    /**
     * Builds an AES/CBC/PKCS5 cipher; the key length picks the AES variant (16 bytes from md5
     * gives AES-128), and the IV must be exactly 16 bytes or init throws.
     */
    private Cipher createCipher(int cipherMode, byte[] keyBytes, byte[] ivBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(cipherMode, new SecretKeySpec(keyBytes, CIPHER_ALGORITHM), new IvParameterSpec(ivBytes));
        return cipher;
    }

    private Cipher getCipher(Context context, int cipherMode, int key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        // The secret is derived twice: its MD5 becomes the key, and the first half of it becomes
        // the IV source. With key 1 the IV gets a '#' inserted; otherwise it gets the digits "35".
        // A null secret gives a null key, so SecretKeySpec throws and the callers return null.
        return createCipher(cipherMode, md5(deriveSecret(context, key)), deriveIv(deriveSecret(context, key), true, key == 1));
    }

    /**
     * Returns null for a null secret; otherwise the result is always exactly 16 bytes.
     */
    private byte[] deriveIv(String secret, boolean half, boolean hashChar) {

        if (secret != null) {

            // Example: a 16-char secret with half=true gives an 8-char base, so pos is 4 and the
            // marker lands after the fourth character.
            String ivBase = half ? secret.substring(0, secret.length() / 2) : secret;
            int pos = ivBase.length() / 2;

            StringBuilder builder = new StringBuilder(ivBase);

            // a char inserts '#', an int inserts its decimal digits
            if (hashChar) {
                builder.insert(pos, '#');
            } else {
                builder.insert(pos, 35);
            }

            byte[] src = builder.toString().getBytes(StandardCharsets.UTF_8);

            // copyOf pads with zero bytes or truncates to 16. A 9-byte string therefore ends in
            // seven zero bytes, and a longer text passed from encryptText is cut at 16.
            return Arrays.copyOf(src, 16);
        } else {
            return null;
        }
    }

    /**
     * Returns the 16-byte MD5 digest of the UTF-8 text, or null for null input.
     */
    private byte[] md5(String secret) throws NoSuchAlgorithmException {

        if (secret != null) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(secret.getBytes(StandardCharsets.UTF_8));
            return md.digest();
        } else {
            return null;
        }
    }

    public static String hashSha1(String message) {

        try {

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // A fixed suffix is appended before hashing, so the result differs from a plain SHA-1
            // of the message.
            md.update((message + "SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));

            byte[] bytes = md.digest();

            // An empty separator and a limit of -1 give every byte as two lowercase hex digits
            // with nothing truncated, so a successful result is 40 characters; any failure yields
            // "".
            return kotlin.collections.ArraysKt.joinToString(bytes, "", "", "", -1, "...", HexFormatter.INSTANCE);

        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, e.getMessage(), e);
            return "";
        }
    }

    public static byte[] base64Encode(String text) {

        try {
            // DEFAULT flags insert line breaks and a trailing newline in the Base64 output; a null
            // text throws and yields an empty array.
            return android.util.Base64.encode(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, e.getMessage(), e);
            return new byte[0];
        }
    }

    /**
     * Yields null unless the context's package name equals one specific value, and every
     * key-derived cipher depends on this.
     */
    private String deriveSecret(Context context, int key) {

        boolean needExpand = "com.teltario.themeapp".equals(context == null ? null : context.getPackageName());
        String secret = null;

        if (needExpand) {
            String screenSmall = String.valueOf(ViewUtils.instance.isSmallScreen(null));

            // The character code is taken from the last character of the boolean's string form,
            // minus one.
            int screenSize = screenSmall.charAt(screenSmall.length() - 1) - 1;

            int[][] coefficients = new int[][]{new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                    new int[]{1, 1, 1, 1, 1, 1, 1, 1}};

            int[][] coefficientBases = new int[][]{new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    new int[]{0, 0, 0, 0, 0, 0, 0, 0}};

            // Only key 2 selects row 0, with 16 coefficients; every other key, including zero and
            // negatives, selects row 1, with 8.
            int coefficientIndex = (key <= 0 || key > 2) ? 1 : key > 1 ? 0 : 1;

            char[] chars = new char[coefficients[coefficientIndex].length];

            for (int index = 0; index < chars.length; index++) {
                // Each character is the screen-derived value divided by its coefficient plus its
                // base, so the coefficient rows must contain no zeros.
                chars[index] = (char) (screenSize / coefficients[coefficientIndex][index] + coefficientBases[coefficientIndex][index]);
            }

            secret = new String(chars);

            // Key 2 keeps its 16 characters, and every other key doubles its 8 characters. The
            // derived secret is therefore 16 characters long for any key.
            if (key > 2) {
                secret = (key > 3 ? secret + secret : secret + secret);
            } else {
                secret = key > 1 ? secret : secret + secret;
            }
        }

        return secret;
    }

    /**
     * Parse version number from a name ending with ".&lt;number&gt;.enc".
     */
    public static int parseVersionNumber(String revision) {

        try {

            // Example: "theme.12.enc" yields 12, while "theme.enc", a null name, or digits too
            // large for an int all yield -1.
            Matcher matcher = revision != null ? Pattern.compile(".+\\.([0-9]+)\\.enc$").matcher(revision) : null;
            String version = matcher != null && matcher.find() ? matcher.group(1) : null;

            return version == null ? -1 : Integer.parseInt(version);

        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Returns bytes at indices start, start+delta, and so on, stopping before the end index; a
     * negative length means the end of the array. Example: start 1, delta 2, length 512 picks
     * indices 1, 3, …, 511, which is 256 bytes. Indices past the array throw.
     */
    private byte[] sample(byte[] bytes, int start, int delta, int length) {

        if (delta > 1) {

            Iterable indices = kotlin.ranges.RangesKt.step(kotlin.ranges.RangesKt.until(start, length < 0 ? bytes.length : length), delta);
            Collection<Byte> list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices, 10));

            Iterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                list.add(bytes[((kotlin.collections.IntIterator) iterator).nextInt()]);
            }

            return kotlin.collections.CollectionsKt.toByteArray(list);
        } else {
            return kotlin.collections.ArraysKt.copyOfRange(bytes, start, length < 0 ? bytes.length : length);
        }
    }

    private PublicKey parsePublicKey(String publicKeyString) throws NoSuchAlgorithmException, InvalidKeySpecException {

        KeyFactory factory = KeyFactory.getInstance(KEY_ALGORITHM);
        // The key string is Base64 of an X.509 SubjectPublicKeyInfo and is decoded without line
        // wrapping.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyString, Base64.NO_WRAP));

        return factory.generatePublic(keySpec);
    }

    /**
     * Verify Google Play License
     *
     * @param data      signed data
     * @param signature signature to verify
     */
    public static boolean verifyGoogleLicense(String data, String signature) {

        boolean verified = false;

        try {

            // Returns false without checking when either argument is null or empty. Any exception,
            // including the SecurityException from verifySignature, is logged and also yields
            // false.
            if (data != null
                    && !data.isEmpty()
                    && signature != null
                    && !signature.isEmpty()) {

                verified = CryptoUtils.INSTANCE.verifySignature(
                        data.getBytes(Charsets.UTF_8),
                        Base64.decode(signature, Base64.NO_WRAP),
                        "SHA1withRSA", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0zQj63NNFf2x8I7rI6K87vzcJGQZvGPneuFAiu3Ym2NCmu/EVCvfMuagGVN5ame2MHFm2A841eBr0/NVE4onib0vi3LmaO/5GcNvE8xHRppvTt7alCEN0jmoRYxkmTIsy0nCBtpwptnsW27OVBBI8n5dqMTaADgAFzhVKzGWsDxKzyFZ+z4VZs+MpFhQ7WsJEr8J/21JmROgWeAl15mz+ynKEOAoNhrHjjcFeHWfNJZrvloG9MdAX2DDuippmWSejRoOqdqF5IeDqDVdJ52XHQe/V7kTDVj/TfTL1fOyr2GuXej8um+9TdhiIzFaTm1YlrRy+33adPeVBp5815IBFQIDAQAB");
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to verify Google License. " + e.getMessage(), e);
        }

        return verified;
    }

    /**
     * Decrypt limit free data.
     *
     * @param source signed and encrypted data
     */
    public byte[] decryptLimitFree(byte[] source) {

        // Expected layout: the first 512 bytes interleave a 256-byte signature (even indices) with
        // 256 data bytes (odd indices), and everything after them is further data. Input shorter
        // than 512 bytes throws inside sample and returns null.
        byte[] data = null;

        try {

            long startTime = 0;
            AtomicReference<byte[]> sharedResult = new AtomicReference<>();
            boolean enabled = AppLog.LogTag.CipherUtils.isEnabled();

            if (enabled) {
                startTime = System.currentTimeMillis();
            }

            if (source != null) {

                byte[] signatureFragment = sample(source, 0, 2, 512);
                byte[] dataFragment = sample(source, 1, 2, 512);

                // The verified data is the odd-indexed prefix bytes followed by the tail from
                // offset 512 onward.
                dataFragment = kotlin.collections.ArraysKt.plus(dataFragment, sample(source, 512, 1, -1));

                kotlin.Pair<byte[], byte[]> verified = kotlin.TuplesKt.to(signatureFragment, dataFragment);

                // The signature is checked over the reassembled data, not the raw source, and a
                // failed check leaves data null.
                if (verified != null && !verifyFreeSignature((byte[]) verified.component2(), (byte[]) verified.component1())) {
                    verified = null;
                }

                if (verified != null) {

                    byte[] dataVerified = (byte[]) verified.component2();

                    // Inside the verified data, indices 0, 4, …, 60 give a 16-byte AES key and 2,
                    // 6, …, 62 give a 16-byte IV.
                    byte[] keyFragment = sample(dataVerified, 0, 4, 64);
                    byte[] ivFragment = sample(dataVerified, 2, 4, 64);

                    Cipher cipher = createCipher(Cipher.DECRYPT_MODE, keyFragment, ivFragment);

                    // The ciphertext is the 32 odd-indexed bytes of the first 64, followed by
                    // everything from offset 64.
                    byte[] payloadFragment = sample(dataVerified, 1, 2, 64);

                    payloadFragment = kotlin.collections.ArraysKt.plus(payloadFragment, sample(dataVerified, 64, 1, -1));

                    data = cipher.doFinal(payloadFragment);
                }
            }

            // Timing and result logging run only when the CipherUtils tag is enabled, and the
            // result is unchanged either way.
            if (enabled) {
                sharedResult.set(data);
                long endTime = System.currentTimeMillis();
                Object result = sharedResult.get();
                String returnString = (result != null && !(result instanceof kotlin.Unit)) ? "; return = " + result : "";
                AppLog.debug(AppLog.LogTag.CipherUtils, "Decrypt limit free data" + ": " + (endTime - startTime) + " ms" + returnString);
            }

        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to decrypt limit free data. " + e.getMessage(), e);
            data = null;
        }

        return data;
    }

    /**
     * Returns false when either array is null or empty, or when verification throws.
     */
    private boolean verifyFreeSignature(byte[] data, byte[] signature) {

        boolean verified = false;

        try {

            if (data != null
                    && data.length != 0
                    && signature != null
                    && signature.length != 0) {

                verified = CryptoUtils.INSTANCE.verifySignature(data, signature,
                        "SHA256withRSA", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAobYaFfkyY8T5FuwQVBpjbwKNXYE6alniggEyr+R6HWzG3qzsNiUtInZGGoGG+vVpPVy1lN/XD1exmKX3w2w3mRSNGuQntfBnxSigg2hTpNqhm1Jak8VRVL9qji/wVMyUnU7xd+Kk5X+gCUBlugwoqYsPvnlDGnA1bTvQxiUlOeEzj65o61XgexJqKUWSLNd9epNQF0rhPj9PQLYh5ELUf99JueiMvx5wKidBUE9crQ2lCJv2zXEpC1JwExhRDOxzPBdAWd6Ij4xa78zsmp5VENieKIKlquR/61XuWZSR0WBQRHjH3jYb6Hd17noKPGXtoY6L4n9xRe+fk4sziUEkEwIDAQAB");
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to verify limit free signature. " + e.getMessage(), e);
        }

        return verified;
    }

    /**
     * Verification runs twice on the same data. If the fixed eight-byte value is accepted as a
     * signature, SecurityException is thrown. Otherwise the data is fed again, because verify
     * resets the Signature object, and then the real signature is checked.
     */
    private boolean verifySignature(byte[] data, byte[] signature, String signAlgorithm, String publicKeyString)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        Signature verifier = Signature.getInstance(signAlgorithm);
        verifier.initVerify(parsePublicKey(publicKeyString));
        verifier.update(data);

        if (!verifier.verify("00000000".getBytes(Charsets.UTF_8))) {
            verifier.update(data);
            return verifier.verify(signature);
        } else {
            throw new SecurityException("Device might be hacked and we cannot verify signature.");
        }
    }

    /**
     * Open reader of text file with decryption.
     */
    public static BufferedReader openReader(Context context, File sourceFile, int key) {

        try {
            // Decodes the decrypted bytes with the platform default charset, and returns null when
            // the decrypted stream cannot be opened.
            return new BufferedReader(new InputStreamReader(openDecryptedFile(context, sourceFile, key)));
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to create cipher reader. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Open writer of text file with encryption.
     */
    public static BufferedWriter openWriter(Context context, File targetFile, int key) {

        try {
            // The caller must close the returned writer, since only closing CipherOutputStream
            // writes the final padded block.
            Cipher cipher = INSTANCE.getCipher(context, Cipher.ENCRYPT_MODE, key);
            return new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(
                    new CipherOutputStream(new FileOutputStream(targetFile), cipher)
            )));
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to create cipher writer. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Open file with decryption.
     */
    public static BufferedInputStream openDecryptedFile(Context context, File sourceFile, int key) {
        // A null file becomes a null path, so FileInputStream throws and the method returns null.
        return INSTANCE.openDecryptedPath(context, sourceFile == null ? null : sourceFile.getAbsolutePath(), key);
    }

    public BufferedInputStream openDecryptedPath(Context context, String file, int key) {

        try {
            FileInputStream fileIn = new FileInputStream(file);
            BufferedInputStream stream = openDecryptedStream(context, fileIn, key);
            // If cipher setup fails, the raw file stream is closed here because no wrapper owns
            // it.
            if (stream == null) {
                fileIn.close();
            }
            return stream;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to create cipher input stream of " + file + ". " + e.getMessage(), e);
            return null;
        }
    }

    public BufferedInputStream openDecryptedDescriptor(Context context, FileDescriptor file, int key) {

        try {
            // On success, closing the returned stream also closes the FileInputStream wrapped
            // around the descriptor.
            return openDecryptedStream(context, new FileInputStream(file), key);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to create cipher input stream. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The returned stream owns the source and closes it when it is closed itself; null means the
     * cipher could not be built.
     */
    public BufferedInputStream openDecryptedStream(Context context, InputStream source, int key) {

        try {
            Cipher cipher = getCipher(context, Cipher.DECRYPT_MODE, key);

            return new BufferedInputStream(new CipherInputStream(source, cipher));
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to create cipher input stream. " + e.getMessage(), e);
            return null;
        }
    }

    public boolean decryptFile(Context context, File source, File target, int key) {

        boolean result = false;

        long startTime = 0;
        AtomicReference<Boolean> sharedResult = new AtomicReference<>();
        boolean enabled = AppLog.LogTag.CipherUtils.isEnabled();

        if (enabled) {
            startTime = System.currentTimeMillis();
        }

        // Both streams close automatically whether the copy succeeds or fails.
        try (FileInputStream fileIn = new FileInputStream(source);
             BufferedInputStream in = INSTANCE.openDecryptedStream(context, fileIn, key)) {

            FileUtils.INSTANCE.copyStreamToFile(in, target);

            // Reached only after the whole copy returns without an exception.
            result = true;

        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, "Fail to decrypt " + source + ". " + e.getMessage(), e);
        }

        if (enabled) {
            sharedResult.set(result);
            long endTime = System.currentTimeMillis();
            Object returnValue = sharedResult.get();
            String returnString = (returnValue != null && !(returnValue instanceof kotlin.Unit))
                    ? "; return = " + returnValue : "";

            AppLog.debug(AppLog.LogTag.CipherUtils, "Decrypt " + source
                    + ": " + (endTime - startTime) + " ms" + returnString);
        }

        return result;
    }

    public String encryptText(Context context, String text, int key) {

        try {

            // The secret is the plaintext here, while the caller's text supplies both the key and
            // the IV.
            String secret = deriveSecret(context, key);
            byte[] secretHash = null;

            if (secret != null) {

                Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

                // create secret key
                byte[] obj = CryptoUtils.INSTANCE.md5(text);

                // The MD5 digest is padded with 16 zero bytes to 32, giving an AES-256 key.
                if (obj != null) {
                    obj = Arrays.copyOf(obj, 32);
                }

                SecretKeySpec keySpec = new SecretKeySpec(obj, CIPHER_ALGORITHM);

                // create initialization vector
                byte[] iv = CryptoUtils.INSTANCE.deriveIv(text, false, false);
                // The IV is the UTF-8 form of text with "35" inserted mid-string, truncated or
                // zero-padded to 16 bytes.
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
                // The ciphertext is the encrypted Base64 form of the secret, and the return value
                // Base64-encodes it again.
                secretHash = cipher.doFinal(base64Encode(secret));
            }

            return Base64.encodeToString(secretHash, Base64.DEFAULT);

        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, e.getMessage(), e);
            return "";
        }
    }

    /**
     * Returns null for null text or on any failure.
     */
    public String rsaEncrypt(String text) {

        if (text != null) {

            try (
                    ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
                    ByteArrayOutputStream out = new ByteArrayOutputStream()
            ) {

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, CryptoUtils.INSTANCE
                        .parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJZGuS5HpZGnW3Pl4S8ZCQcHklfyBOzmG6KCCgifxfPs4fRvjQM+QRgvW0OVapcq877VsdU8hTSkdWyY1q7JGgBHjmhWCdAJjAbE+hWewnaYKBWvVRj5vDj7dBYAgVlk3O/f0tR1i51fPsC4oFKzYhoYmXYz6vf55e4Z48KCtKpQIDAQAB"));

                // The text is read in chunks of at most 116 bytes, and each chunk is encrypted as
                // its own RSA block.
                byte[] inputBytes = new byte[116];

                int readLength = in.read(inputBytes);

                while (readLength > 0) {
                    out.write(cipher.doFinal(inputBytes, 0, readLength));
                    readLength = in.read(inputBytes);
                }

                // The output is all RSA blocks concatenated in order, Base64-encoded without line
                // breaks.
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.CipherUtils, e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * Used both as the SecretKeySpec algorithm and in the cipher transformation.
     */
    private static final String CIPHER_ALGORITHM = "AES";

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Used by KeyFactory to parse every embedded public key.
     */
    private static final String KEY_ALGORITHM = "RSA";
}
