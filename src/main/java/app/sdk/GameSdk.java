/*
 * Entry point of the SDK, reached through the singleton returned by getInstance. init starts the
 * SDK once, builds the SdkContext options, reports a launch event and loads remote settings. When
 * the settings callback runs it sets enabled. If the config is ready, it may run a launch mode and
 * then notifies the listener. Every later action returns silently until enabled is true. After
 * that it delegates to a handler for activation, upgrade, game hub, the activity-code or gift-code
 * pages, or code checks. Three static AtomicBooleans carry this state across calls.
 */
package app.sdk;

import app.action.ActivityCodeHandler;
import app.action.Activation;
import app.action.GameHubHandler;
import app.action.GiftCodeHandler;
import app.action.UpgradeHandler;
import app.device.Callback;
import app.device.Logger;
import app.device.Res;
import app.device.SdkContext;
import app.device.StringUtils;
import app.device.SystemUtils;
import app.device.prefs.SharedPrefs;
import app.launch.config.Settings;
import app.launch.stat.EventReporter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.m4399.ea.api.UseActivityCodeResult;
import cn.m4399.ea.api.UseGiftCodeResult;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.spi.OnInvokeListener;
import cn.m4399.ea.support.AlResult;

import java.util.concurrent.atomic.AtomicBoolean;

public class GameSdk {

    private static final String BUILD_TYPE = "release";

    private static final String VERSION = "1.3.5";

    /**
     * Evaluates to "ea"; it is used both as the log module and as the SDK name.
     */
    public static final String moduleName = "cn.m4399.ea".replace("cn.m4399.", "");

    static {
        // Logging is set up when the class loads, before any method of the class can log.
        SdkContext.initLog(moduleName, BUILD_TYPE);
    }

    /**
     * Set by the first accepted init call and not cleared in this class, so later init calls
     * return early even if settings never finish loading.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Set by initOnce and not cleared in this class, so activation starts at most once unless
     * other code resets it.
     */
    public static final AtomicBoolean activationStarted = new AtomicBoolean(false);

    /**
     * Set when the settings callback runs, whether or not the config is ready; every action method
     * checks it first.
     */
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    /**
     * Passed as the userAgent during init, so setChannel has to be called before init to have any
     * effect.
     */
    public String channel;

    public static AtomicBoolean getEnabled() {
        return enabled;
    }

    /**
     * INSTANCE is created when Holder is first used; the JVM's class initialization makes that
     * creation thread-safe.
     */
    public static class Holder {
        public static final GameSdk INSTANCE = new GameSdk();

        public static GameSdk get() {
            return INSTANCE;
        }
    }

    public static GameSdk getInstance() {
        return Holder.get();
    }

    public synchronized void init(final Activity activity, String gameId, boolean debuggable,
            final OnInitGlobalListener callback) {
        // Returns without calling the listener when the activity is finishing, gameId is empty, or
        // init already ran; a null gameId throws NullPointerException. getAndSet comes last, so a
        // rejected activity or an empty id does not mark the SDK initialized.
        if (!SystemUtils.isActivityAlive(activity) || gameId.length() <= 0 || initialized.getAndSet(true)) {
            return;
        }
        // Init global context
        SdkContext.init(
                new SdkContext.Options(activity).setGameId(gameId).setDebuggable(debuggable).setSdkVersion(VERSION)
                        .setAuthority(activity.getApplicationContext().getPackageName()).setSdkName(moduleName)
                        .setUserAgent(channel));
        EventReporter.report("APP_DID_FINISH_LAUNCHING");

        Settings.loadConfig(activity, gameId, debuggable, new Callback<Settings>() {
            @Override
            public void onResult(AlResult<Settings> result) {
                // Set before the ready check, so actions are unlocked even when the config is not
                // ready; in that case onInitComplete is never called.
                enabled.set(true);
                if (!Settings.isConfigReady()) {
                    return;
                }
                Logger.debug("config; upgrade_status=%s; mode=%d", String.valueOf(Settings.getUpgradeStatus()),
                        Settings.getMode());
                if (Settings.shouldLaunchMode()) {
                    handleMode(Settings.getMode(), activity, callback);
                }
                callback.onInitComplete();
            }
        });
    }

    public final void handleMode(int mode, Activity activity, final OnInitGlobalListener callback) {
        // An upgrade status of true takes priority over the mode and runs the upgrade handler
        // instead.
        if (Settings.getUpgradeStatus()) {
            initModule(activity, callback);
        } else {
            // Mode 1 activates; mode 2 activates except in the channel case below; any other value
            // only shows a toast.
            switch (mode) {
                case 1:
                    initOnce(activity, callback);
                    break;
                case 2:
                    // On the 4399 channel with the game center installed only the cdkey flag is stored
                    String ch = getChannelId(activity);
                    if ("4399".equals(ch)) {
                        if (SystemUtils.isGameCenterInstalled()) {
                            SharedPrefs.putBoolean("key_cdkey", true);
                            // Reads the flag back so the log shows the stored value.
                            Logger.info(String.format("key=%s", SharedPrefs.getBoolean("key_cdkey", false)));
                        } else {
                            initOnce(activity, callback);
                        }
                    } else {
                        initOnce(activity, callback);
                    }
                    break;
                default:
                    Toast.makeText(activity, Res.getString("m4399ea_invalid_mode"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the FTNN_CHANNEL_ID meta-data of the host app and returns empty when there is no
     * meta-data or the lookup fails. A missing key gives the text "null" through String.valueOf. A
     * numeric value becomes its text, e.g. an integer 4399 gives "4399".
     */
    public static String getChannelId(Context context) {
        ApplicationInfo info;
        String channel = StringUtils.empty;
        try {
            info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = String.valueOf(info.metaData.get("FTNN_CHANNEL_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * False until enabled; after that the activity-code handler decides.
     */
    public boolean isReady() {
        if (!enabled.get()) {
            return false;
        }
        return ActivityCodeHandler.create().isEnabled();
    }

    /**
     * False until enabled; after that the gift-code handler decides.
     */
    public boolean isCoreReady() {
        if (!enabled.get()) {
            return false;
        }
        return GiftCodeHandler.create().isEnabled();
    }

    public void initOnce(Activity activity, OnInitGlobalListener listener) {
        // enabled is checked first, so a call made before settings load does not use up the
        // one-time activation flag.
        if (!enabled.get() || activationStarted.getAndSet(true)) {
            return;
        }
        Activation.create().activate(activity, listener);
    }

    public void initAll(final Activity activity, final OnInitGlobalListener listener,
            @Nullable final String... parameters) {
        if (!enabled.get()) {
            return;
        }
        // parameters may be null, as annotated, and is passed on unchanged.
        GameHubHandler.create().activate(activity, listener, parameters);
    }

    public void initModule(Activity activity, OnInitGlobalListener callback, @Nullable String... parameters) {
        if (!enabled.get()) {
            return;
        }
        UpgradeHandler.create().activate(activity, callback, parameters);
    }

    public void openPage(Activity activity, final OnInitGlobalListener listener, @Nullable String... parameters) {
        if (!enabled.get()) {
            return;
        }
        final String pageName = String.valueOf(Settings.getDefaultActivityId());
        // The first parameter wins if present, otherwise the configured default activity id as
        // text. For example, openPage(a, l) uses the default and openPage(a, l, "12") uses "12".
        final String page = parameters != null && parameters.length > 0 ? parameters[0] : pageName;
        ActivityCodeHandler.create().activate(activity, listener, page);
    }

    public void showDefaultPage(Activity activity, final OnInitGlobalListener listener,
            @Nullable String... parameters) {
        if (!enabled.get()) {
            return;
        }
        final String pageName = String.valueOf(Settings.getDefaultGiftId());
        // Same choice as openPage, with the default gift id as the fallback.
        final String page = parameters != null && parameters.length > 0 ? parameters[0] : pageName;
        GiftCodeHandler.create().activate(activity, listener, page);
    }

    public void useGiftCode(String giftId, String giftCode, OnInvokeListener<UseGiftCodeResult> callback) {
        // When not enabled the callback is never invoked, so the caller gets no result at all;
        // useActivityCode behaves the same way.
        if (!enabled.get()) {
            return;
        }
        GiftCodeHandler.create().checkGiftCode(giftId, giftCode, callback);
    }

    public void useActivityCode(String activityId, String activityCode, OnInvokeListener<UseActivityCodeResult> callback) {
        if (!enabled.get()) {
            return;
        }
        ActivityCodeHandler.create().checkActivityCode(activityId, activityCode, callback);
    }
}
