package net.telretec.model;

/**
 * The user's coupons (card_list.php).
 */
public class UserCouponModel {
}
