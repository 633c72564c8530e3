/*
 * Holds an ad's name, numeric type and package name as public mutable fields.
 */
package com.duapps.ad;

public class AdInfo2 {
    public String name;
    public int type;
    public String packageName;
    public AdInfo2(String name, int type, String packageName) {
        this.name       = name;
        this.type       = type;
        this.packageName= packageName;
    }
}
