package net.telretec.model;

/**
 * One entry of a user's footprint log (see UserInfo).
 */
public class Footprint {
}
