package valneria.config.event;

/**
 * Posted by App on the bus: START when the app comes to the foreground, RESUME_IDLE when it comes
 * back after the password lock's idle time.
 */
public enum LifeCycleEvent {
    START, RESUME_IDLE
}
