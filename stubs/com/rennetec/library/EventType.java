// Stand-in for the proximity SDK's own EventType (missing from the tree): the triggers a campaign can hang on.
package com.rennetec.library;

public enum EventType {
    ENTER_EVENT(1), DWELL_EVENT(2), EXIT_EVENT(3), HOVER_EVENT(4), CONNECT_EVENT(5), DISCONNECT_EVENT(6);

    private final int code;

    EventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static EventType fromCode(int code) {
        for (EventType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
