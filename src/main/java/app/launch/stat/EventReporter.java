package app.launch.stat;

import app.device.Logger;

/**
 * Reports the SDK's events to the log.
 */
public class EventReporter {
    public static void report(String event) {
        Logger.info("event: " + event);
    }
}
