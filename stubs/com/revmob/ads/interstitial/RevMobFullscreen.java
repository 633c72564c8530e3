package com.revmob.ads.interstitial;

/**
 * Stand-in for the RevMob ad SDK's full-screen ad, which no registry serves here: only the type of
 * system/UIMananger's field, which nothing sets.
 */
public class RevMobFullscreen {
}
