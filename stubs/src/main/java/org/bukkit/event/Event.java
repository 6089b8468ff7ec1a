// Stand-in for Paper's API (not the real server): something that happened, passed to listeners.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
