/*
 * Decrypts AES/CBC input streams whose key material is itself stored in encrypted form.
 * decryptStream first unwraps cipherKey with decryptString, which uses a key and IV derived from
 * packageName. It then takes the MD5 of the unwrapped seed as the stream key, builds the IV from
 * the first half of the seed, and wraps the input in a CipherInputStream. Decryption happens as
 * the returned stream is read.
 */
package asus.theme

import android.util.Base64
import java.io.BufferedInputStream
import java.io.InputStream
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesStreams {
    private fun ivBytes(packageName: String, half: Boolean): ByteArray {
        val text = if (half) {
            val portion = packageName.substring(0, packageName.length / 2)
            // copyOf(16) pads short text with zero bytes or cuts long text. For example "abcdefgh"
            // with half set becomes "abcd" and then "ab#cd".
            StringBuilder(portion).also { it.insert(it.length / 2, '#') }.toString()
        } else {
            // the Int overload inserts the digits "35", not '#'
            StringBuilder(packageName).also { it.insert(it.length / 2, 35) }.toString()
        }
        return text.toByteArray(Charsets.UTF_8).copyOf(16)
    }

    private fun decryptString(packageName: String, base64: String): String {
        // The 16-byte MD5 digest is zero-padded to 32 bytes, which makes this an AES-256 key.
        val key = md5(packageName).copyOf(32)
        val iv = ivBytes(packageName, half = false)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key, "AES"),
            IvParameterSpec(iv)
        )
        val decoded = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT))
        // The input is Base64 of ciphertext whose plaintext is itself Base64, so it is decoded
        // twice. String(text) uses the platform default charset.
        val text = Base64.decode(decoded, Base64.DEFAULT)
        return String(text)
    }

    private fun md5(value: String): ByteArray {
        return MessageDigest
            .getInstance("MD5")
            .also { it.update(value.toByteArray()) }
            .digest()
    }

    fun decryptStream(packageName: String, cipherKey: String, input: InputStream): InputStream {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySeed = decryptString(packageName, cipherKey)
        // A 16-byte MD5 digest used directly gives an AES-128 key.
        val key = md5(keySeed)
         val iv = ivBytes(keySeed, half = true)
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key, "AES"),
            IvParameterSpec(iv)
        )
        return BufferedInputStream(CipherInputStream(input, cipher))
    }
}
