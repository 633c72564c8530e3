/*
 * Times building a string of 50,000 random pieces in two ways, repeated concatenation and then a
 * StringBuilder, and prints the elapsed milliseconds after each.
 */
package com.britefen.fancylogges;

import java.util.Random;

public class Benchmark {

    private static Random random = new Random();

    public static void invoke(String... args) {
        long startTime = System.currentTimeMillis();
        buildLargeString(50000);
        String first = System.currentTimeMillis() - startTime + " ms";
        System.out.println("Time elapsed: " + first);

        startTime = System.currentTimeMillis();
        buildLargeStringBuilder(50000);
        String second = System.currentTimeMillis() - startTime + " ms";
        System.out.println("Time elapsed: " + second);
    }


    private static String buildLargeString(int size) {
        String largeString = "";
        for (int i = 0; i < size; i++) {
            // Each += copies the whole string built so far, so total work grows quadratically with
            // size.
            largeString += randomCharacter();
        }
        return largeString;
    }

    private static String buildLargeStringBuilder(int size) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append(randomCharacter());
        }
        return builder.toString();
    }

    private static String randomCharacter() {
        // nextInt(50) + 97 gives codes from 97 to 146.
        char a = (char) (random.nextInt(50) + 97);
        // Casting back to int makes each piece the decimal code as text, e.g. "97", two or three
        // characters long.
        return String.valueOf((int) a);
    }


}
