package net.telretec.model;

/**
 * One coupon of the user.
 */
public class SingleCardModel {
}
