package net.telretec.util.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keep rules for the code shrinker: a type marked with KeepNotProguard keeps its name and members.
 */
public class Proguard {

    /**
     * CLASS retention keeps the mark in bytecode for the shrinker while reflection cannot see it
     * at run time.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface KeepNotProguard {
    }
}
