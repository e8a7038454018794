package app.device;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package.
 */
public class Res {

    public static int getId(String name, String type) {
        Context context = SdkContext.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        return SdkContext.getAppContext().getString(getStringId(name));
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getStyleId(String name) {
        return getId(name, "style");
    }

    public static int getAnimId(String name) {
        return getId(name, "anim");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    /**
     * The view that takes the focus when a dialog shows; an empty name gives 0, no such view.
     */
    public static int getDefaultId(String name) {
        return getViewId(name);
    }
}
