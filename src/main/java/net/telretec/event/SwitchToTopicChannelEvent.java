/*
 * A signal event with no data that asks for a switch to the topic channel.
 */
package net.telretec.event;

public class SwitchToTopicChannelEvent {
    public SwitchToTopicChannelEvent() {
    }
}
