package com.cytevia.cttapi.util;

import java.nio.charset.StandardCharsets;

/**
 * @类名： Base64
 * @描述：
 *   Base64 编码/解码 of the SDK's request and answer bodies (standard alphabet, with padding).
 */
public class Base64 {

    /**
     * Throws IllegalArgumentException when data is not Base64.
     */
    public static byte[] decode(String data) {
        return java.util.Base64.getDecoder().decode(data);
    }

    public static String encode(byte[] data) {
        // Base64 output is pure ASCII, so US-ASCII turns the bytes into the string exactly.
        return new String(java.util.Base64.getEncoder().encode(data), StandardCharsets.US_ASCII);
    }
}
