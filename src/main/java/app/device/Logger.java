package app.device;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log under the module's tag; debug lines print only
 * when the build is not a release.
 */
public class Logger {
    public static String tag = "sdk";
    public static boolean debuggable = true;

    public static void init(String module, String buildType) {
        tag = module;
        debuggable = !"release".equals(buildType);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(String format, Object... args) {
        if (debuggable) {
            Log.d(tag, format(format, args));
        }
    }

    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }

    public static void error(Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    // A message given without arguments is printed as it is, so a '%' in it does no harm.
    public static String format(String format, Object... args) {
        return args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
