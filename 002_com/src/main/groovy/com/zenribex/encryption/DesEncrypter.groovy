/*
 * Password-based DES encryption of strings as Base64 text, keyed by the pass phrase its caller
 * gives. decrypt answers null when the text cannot be decrypted.
 */
package com.zenribex.encryption

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

class DesEncrypter {
    private static final byte[] SALT = [0x5A, 0x17, 0x3C, 0x66, 0x0B, 0x42, 0x71, 0x28] as byte[]
    private static final int ITERATIONS = 19

    private final def key
    private final def paramSpec = new PBEParameterSpec(SALT, ITERATIONS)

    DesEncrypter(String passPhrase) {
        key = SecretKeyFactory.getInstance('PBEWithMD5AndDES').generateSecret(new PBEKeySpec(passPhrase.toCharArray()))
    }

    String encrypt(String cleartext) {
        Cipher cipher = Cipher.getInstance('PBEWithMD5AndDES')
        cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec)
        return cipher.doFinal(cleartext.getBytes('UTF-8')).encodeBase64().toString()
    }

    String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance('PBEWithMD5AndDES')
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec)
            return new String(cipher.doFinal(encrypted.decodeBase64()), 'UTF-8')
        } catch (Exception e) {
            return null
        }
    }
}
