/*
 * Decrypts the registry's encrypted strings: hex text whose bytes are XORed with a stream that
 * starts at the caller's key. EncryptString makes such text from clear text.
 */
package com.zenribex.almrp

class StringEncryption {
    String DecryptString(String encrypted, int key) {
        byte[] bytes = encrypted.decodeHex()
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ ((key + i) & 0xFF))
        }
        return new String(bytes, 'UTF-8')
    }

    String EncryptString(String cleartext, int key) {
        byte[] bytes = cleartext.getBytes('UTF-8')
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ ((key + i) & 0xFF))
        }
        return bytes.encodeHex().toString()
    }
}
