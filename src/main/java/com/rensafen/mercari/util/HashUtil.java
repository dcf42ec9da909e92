package com.rensafen.mercari.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * The constructor is private, so these four constants are the only algorithms callers can
     * pass.
     */
    public static final class DigestAlgorithm {
        private final String algorithm;

        private DigestAlgorithm(final String algorithm) {
            this.algorithm = algorithm;
        }

        public static final DigestAlgorithm SHA1 = new DigestAlgorithm("SHA-1");
        public static final DigestAlgorithm SHA256 = new DigestAlgorithm("SHA-256");
        public static final DigestAlgorithm SHA512 = new DigestAlgorithm("SHA-512");
        public static final DigestAlgorithm MD5 = new DigestAlgorithm("MD5");

        public String getAlgorithm() {
            return algorithm;
        }
    }

    /**
     * Generate HEX result from byte array.
     *
     * @param bytes bytes to convert
     * @return HEX string
     */
    private static String toHex(final byte[] bytes) {
        final StringBuilder stringBuilder = new StringBuilder();

        // Masking gives 0..255, and values below 0x10 get a leading zero, so each byte becomes
        // exactly two lowercase hex digits. For example, 0x0A gives "0a" and -1 gives "ff".
        for (final byte b : bytes) {
            int i = b & 0xff;
            if (i < 0x10) {
                stringBuilder.append('0');
            }
            stringBuilder.append(Integer.toHexString(i));
        }

        return stringBuilder.toString();
    }

    /**
     * Obtain digest string by hash algorithm.
     *
     * @param algorithm digest algorithm
     * @param data bytes to hash
     * @return digest string
     * @throws NoSuchAlgorithmException
     */
    public static String hash(final DigestAlgorithm algorithm, final byte[] data)
            throws NoSuchAlgorithmException {
        // Each call creates its own MessageDigest, so no state is shared between calls. The hex
        // result is twice the digest length, e.g. 64 characters for SHA-256.
        MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithm());
        digest.update(data);
        byte d[] = digest.digest();
        return HashUtil.toHex(d);
    }
}
