package net.telretec.event;

/**
 * Event that post notification of voting
 */
public class OnVoteEvent {
    public OnVoteEvent(){}
}
