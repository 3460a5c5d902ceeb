/*
 * Immutable holder pairing an int code with a data payload; the data-only constructor leaves the
 * code at -1.
 */
package com.selrivex.devkit.event;

public class Event<T> {
    private int eventCode = -1;
    private T data;

    public Event(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public Event(T data) {
        this.data = data;
    }

    public Event(int eventCode) {
        this(eventCode, null);
    }

    public int getCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
