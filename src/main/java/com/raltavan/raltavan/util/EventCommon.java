package com.raltavan.raltavan.util;

/**
 * EventBus event: a type and an optional object.
 */
public class EventCommon {

    private int type;
    private Object object;

    public EventCommon(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
