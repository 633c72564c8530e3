/*
 * Stand-in for RePlugin's PluginInfo (com.qihoo360.replugin:replugin-host-lib), which no registry
 * serves here; see RePlugin. The app only holds it to tell an install from a failure.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
}
