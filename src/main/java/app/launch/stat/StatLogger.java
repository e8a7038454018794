package app.launch.stat;

import app.device.Logger;

/**
 * Writes the SDK's statistics lines to the log.
 */
public class StatLogger {
    public static void log(String stat) {
        Logger.info("stat: " + stat);
    }
}
