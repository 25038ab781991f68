/*
 * Salted PBKDF2 password hashes, stored as "iterations:salt:hash" in hex.
 */
package com.zenribex.encryption

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class PasswordHash {
    /**
     * This count is written into each hash. validatePassword uses the stored count, not this
     * constant.
     */
    private static final int ITERATIONS = 1000

    static String createHash(String password) {
        // A fresh 24-byte random salt is used for every hash.
        byte[] salt = new byte[24]
        new SecureRandom().nextBytes(salt)
        // For example "1000:" followed by 48 hex digits of salt, a colon, and 48 hex digits of
        // hash.
        return "${ITERATIONS}:${salt.encodeHex()}:${pbkdf2(password, salt, ITERATIONS).encodeHex()}"
    }

    static Boolean validatePassword(String password, String goodHash) {
        String[] parts = goodHash.split(':')
        // Any text without exactly three parts is rejected before any decoding.
        if (parts.length != 3) {
            return false
        }
        byte[] hash = parts[2].decodeHex()
        // Recomputes the hash with the stored salt and count and compares the whole arrays.
        return MessageDigest.isEqual(hash, pbkdf2(password, parts[1].decodeHex(), parts[0].toInteger()))
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        // 24 * 8 bits gives a 24-byte derived key.
        def spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 24 * 8)
        return SecretKeyFactory.getInstance('PBKDF2WithHmacSHA1').generateSecret(spec).getEncoded()
    }
}
