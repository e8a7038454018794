/*
 * Holds process-wide SDK state in static fields: the context and the Options built at startup.
 * Constructing Options stores the application context as a side effect. init then registers
 * providers with that context, keeps the options and resolves the theme and animation resource
 * ids. The order is new Options(context), then init(options). getThemeRes before init throws
 * NullPointerException because options is still null.
 */
package app.device;

import android.content.Context;
import android.support.annotation.NonNull;

import app.device.provider.ProviderRegistry;

/**
 * 提供 SDK 初始化等全局操作。提供全局使用的属性的获取。<br>
 */
public class SdkContext {
    public static Context context;

    public static Options options;

    public static Context getContext() {
        return context;
    }

    public static int getThemeRes() {
        return options.themeRes;
    }

    /**
     * Returns the same field as getContext: whatever was last passed to setContext, normally the
     * application context stored by the Options constructor.
     */
    public static Context getAppContext() {
        return context;
    }

    public static Options getOptions() {
        return options;
    }

    public static Context setContext(Context context) {
        SdkContext.context = context;
        return context;
    }

    public static void initLog(String module, String buildType) {
        Logger.init(module, buildType);
    }

    public static void init(Options options) {
        // Uses the context that the Options constructor stored, which has already run because the
        // options argument exists.
        ProviderRegistry.register(context);
        SdkContext.options = options;
        // Resource ids are resolved only after provider registration and after the options are
        // stored.
        options.loadResources();
    }

    public static class Options {
        // Game id.
        public String gameId;
        /**
         * Defaults to empty rather than null; GameSdk sets it to the host package name.
         */
        public String authority = "";
        // Sdk version.
        public String sdkVersion;
        // Agent of user.
        public String userAgent;
        public boolean debuggable;
        // Sdk name.
        public String sdkName;

        /**
         * These resource ids are filled by loadResources and stay 0 until init runs.
         */
        public int themeRes;
        public int slideAnim;
        public int slideOutRightAnim;
        public int slideInLeftAnim;
        public int slideOutLeftAnim;
        public int slideInRightAnim;

        public Options(Context context) {
            // save app context
            setContext(context.getApplicationContext());
        }

        public void loadResources() {
            // Ids are looked up by resource name through Res: two as style ids, with slideAnim
            // among them, and four as animation ids.
            themeRes = Res.getStyleId("m4399ea.support.Theme.Activity");
            slideAnim = Res.getStyleId("m4399ea.support.Anim.Slide");
            slideInRightAnim = Res.getAnimId("m4399ea_support_slide_in_right");
            slideOutRightAnim = Res.getAnimId("m4399ea_support_slide_out_right");
            slideInLeftAnim = Res.getAnimId("m4399ea_support_slide_in_left");
            slideOutLeftAnim = Res.getAnimId("m4399ea_support_slide_out_left");
        }

        /**
         * Each setter returns this so that calls can be chained, as GameSdk does when it builds
         * the options.
         */
        public Options setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Options setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        /**
         * @see Options#debuggable
         */
        public Options setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Options setSdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Options setSdkVersion(String version) {
            this.sdkVersion = version;
            return this;
        }

        /**
         * @see Options#userAgent 参数说明
         */
        public Options setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            // The context comes from the static field through getContext; resource ids are left
            // out.
            return "Options{" + "appContext=" + getContext() + ", gameId='" + gameId + '\'' + ", authority='"
                    + authority + '\'' + ", sdkVersion='" + sdkVersion + '\'' + ", userAgent='" + userAgent + '\''
                    + ", debuggable=" + debuggable + ", sdkName='" + sdkName + '\'' + '}';
        }
    }
}
