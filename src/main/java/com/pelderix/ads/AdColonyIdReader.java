package com.pelderix.ads;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdColonyIdReader {
    // Rolling state updated on every call; its parity selects deliberate failure paths.
    private static int cursor;
    private static int revision = 1;

    public static String readProductId(Context context) {
        String result = "";
        try {
            File file = new File(context.getFilesDir().getAbsolutePath()
                    + "/adc3/data/422de421e0f4e019426b9abfd780746bc40740eb");
            if (file.exists()) {
                StringBuilder builder = new StringBuilder();
                InputStream stream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = reader.readLine();
                int current = revision;
                int doubled = (current ^ 0x63 | current & 0x63) << 1;
                int negated = -(~current & 0x63 | current & ~0x63);
                int mix = (doubled & negated) + (negated | doubled);
                cursor = mix % 128;
                while (line != null) {
                    int position = cursor;
                    int xor = position ^ 0x39;
                    int carry = (position & 0x39) << 1;
                    int step = (xor ^ carry) + ((carry & xor) << 1);
                    revision = step % 128;
                    if (step % 2 == 0) {
                        builder.append(line);
                        line = reader.readLine();
                        int length = ((Object[]) null).length;
                    } else {
                        builder.append(line);
                        line = reader.readLine();
                    }
                    int state = revision;
                    int next = ((state ^ 0x67 | state & 0x67) << 1) - (~state & 0x67 | state & ~0x67);
                    cursor = next % 128;
                }
                reader.close();
                stream.close();
                String content = builder.toString();
                if (content.contains("product_id")) {
                    int state = revision;
                    int low = state & 0x6d;
                    int next = low - ~(state ^ 0x6d | low) - 1;
                    cursor = next % 128;
                    // The id may be stored as JSON, URL-encoded or as a plain query parameter.
                    int quotedIndex = content.indexOf("product_id\":\"");
                    int encodedIndex = content.indexOf("product_id%3D");
                    int plainIndex = content.indexOf("product_id=");
                    if (quotedIndex != -1) {
                        int position = cursor;
                        int bits = position & 3;
                        int step = ((position | 3) & ~bits) - ~(bits << 1) - 1;
                        revision = step % 128;
                        String rest = content.substring(quotedIndex + "product_id\":\"".length(), content.length());
                        result = rest.substring(0, rest.indexOf("\""));
                        int after = cursor;
                        int done = (after & 0x63) + (after | 0x63);
                        revision = done % 128;
                    } else if (encodedIndex != -1) {
                        int flags = revision;
                        int toggled = flags & ~5 | ~flags & 5;
                        int carry = (flags & 5) << 1;
                        int step = (toggled ^ carry) + ((carry & toggled) << 1);
                        cursor = step % 128;
                        String rest;
                        if (step % 2 != 0) {
                            rest = content.substring(encodedIndex * 121, content.length());
                        } else {
                            rest = content.substring(encodedIndex + "product_id%3D".length(), content.length());
                        }
                        result = rest.substring(0, rest.indexOf("%"));
                    } else if (plainIndex != -1) {
                        int flags = revision;
                        int step = ((flags | 9) << 1) - (flags ^ 9);
                        cursor = step % 128;
                        if (step % 2 != 0) {
                            String rest = content.substring(plainIndex % 109, content.length());
                            result = rest.substring(1, rest.indexOf("&"));
                        } else {
                            String rest = content.substring(plainIndex + "product_id=".length(), content.length());
                            result = rest.substring(0, rest.indexOf("&"));
                        }
                        int after = revision;
                        int bits = after & 0x75;
                        int high = -(-(after ^ 0x75 | bits));
                        int done = (bits ^ high) + ((high & bits) << 1);
                        cursor = done % 128;
                    }
                }
            }
            int position = cursor;
            int sum = (position & 0x1c) + (position | 0x1c);
            int folded = ((sum | 0xffffffff) << 1) - ~sum;
            revision = folded % 128;
        } catch (Exception e) {
            AdLog.logError("getAdColonyPackageName error", e);
        }
        int last = cursor;
        int lastLow = last & 0x4d;
        int finish = ((last | 0x4d) & ~lastLow) - (0xffffffff ^ lastLow << 1) - 1;
        revision = finish % 128;
        if (finish % 2 == 0) {
            ((AdColonyIdReader) null).superHashCode();
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
