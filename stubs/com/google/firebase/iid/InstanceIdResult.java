/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase:firebase-iid), which no
 * registry serves here: the push token of this app install.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
