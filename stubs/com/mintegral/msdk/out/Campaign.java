package com.mintegral.msdk.out;

/**
 * Stand-in for Mintegral's Campaign (one native ad), which no registry serves here. The stand-in
 * loads no ads, so none is ever made.
 */
public class Campaign {
}
