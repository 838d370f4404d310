/*
 * Replacement for the chat SDK (com.easemob): a chat event for EMEventListener. For a new message
 * the data is the EMMessage as it landed in the account's conversation.
 */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
