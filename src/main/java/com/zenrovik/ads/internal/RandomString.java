/*
 * Builds short random tokens from a 62-character alphabet using one shared SecureRandom.
 */
package com.zenrovik.ads.internal;

import java.security.SecureRandom;

public final class RandomString {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomString() {
    }

    /**
     * 16 random letters and digits, e.g. for a request nonce.
     */
    public static String randomString() {
        StringBuilder builder = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each character is drawn uniformly from 62, so 16 of them give about 95 bits of
            // randomness.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
