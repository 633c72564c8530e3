package net.telretec.model;

/**
 * A notification of the betting rooms.
 */
public class BettingNotificationResponse {
}
