package com.revmob;

/**
 * Stand-in for the RevMob ad SDK's session type, which no registry serves here: only the type of
 * system/UIMananger's field, which nothing sets.
 */
public class RevMob {
}
