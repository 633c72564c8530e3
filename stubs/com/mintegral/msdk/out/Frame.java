package com.mintegral.msdk.out;

/**
 * Stand-in for Mintegral's Frame (a group of native ads), which no registry serves here. Only its
 * type is used.
 */
public class Frame {
}
