package com.garleno.sdk.nativeads;

/**
 * Stand-in for the native-ad SDK's shared types (package com.garleno.sdk.nativeads), which no
 * registry serves here. Only the error code type is used.
 */
public final class NativeTypes {
    private NativeTypes() {
    }

    public enum ErrorCode {
    }
}
