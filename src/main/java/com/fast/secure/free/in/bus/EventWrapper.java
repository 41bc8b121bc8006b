package com.fast.secure.free.in.bus;

/**
 * An event request: the sending and receiving process, the event key and the event's class name.
 */
public class EventWrapper {
    public final String sender;
    public final String receiver;
    public final String key;
    public final String typeName;

    public EventWrapper(String sender, String receiver, String key, String typeName) {
        this.sender = sender;
        this.receiver = receiver;
        this.key = key;
        this.typeName = typeName;
    }
}
