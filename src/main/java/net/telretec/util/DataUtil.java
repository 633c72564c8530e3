package net.telretec.util;

import java.util.HashSet;
import java.util.Random;

public class DataUtil {
    /**
     * n different random numbers from 0 to max, both included; n must not exceed max + 1.
     */
    public static HashSet<Integer> randomSet(int max, int n) {
        HashSet<Integer> set = new HashSet<>();
        Random random = new Random();
        // With n above max + 1 this loop never ends; with n of 0 or less the set comes back empty.
        while (set.size() < n) {
            // max must be 0 or more, since nextInt throws for a bound below 1.
            set.add(random.nextInt(max + 1));
        }
        return set;
    }
}
