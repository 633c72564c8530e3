package com.garleno.sdk.nativeads;

/**
 * Stand-in for the native-ad SDK's ad object (package com.garleno.sdk.nativeads), which no
 * registry serves here. Only its type is used; ad networks are not rebuilt, so none is made.
 */
public class NativeAd {
}
