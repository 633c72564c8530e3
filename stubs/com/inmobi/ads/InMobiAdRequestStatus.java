package com.inmobi.ads;

/**
 * Stand-in for InMobi's request status, which no registry serves here. Only its type is used.
 */
public final class InMobiAdRequestStatus {
}
