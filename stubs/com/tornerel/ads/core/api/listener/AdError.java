package com.tornerel.ads.core.api.listener;

/**
 * Stand-in for the Tornerel ads SDK's AdError, which no registry serves here.
 */
public class AdError {
    /** Code the stand-in ads report when no ad is served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
