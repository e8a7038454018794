/*
 * Base class for the SDK tests. It runs them under Robolectric, starts one PlatformServer shared
 * by every test in the JVM, and before each test points HttpRequest at it and clears the
 * process-wide flags of GameSdk and Settings. Subclasses call init to get an initialised activity,
 * read told to see the listener's callbacks, and use await to wait for background work.
 */
package app.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import app.device.http.HttpRequest;
import app.launch.config.Settings;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.m4399.ea.spi.OnInitGlobalListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PlatformServer;

/**
 * Runs each test against the stand-in platform server, with the SDK's process-wide state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /**
     * Static, so the server starts once and lives across tests and classes. resetSdk only clears
     * its recorded paths.
     */
    public static PlatformServer server;

    /**
     * Each callback as one string, either "state message" or "complete". Every test instance gets
     * a new list, but resetSdk does not clear it.
     */
    public final List<String> told = new ArrayList<>();
    public final OnInitGlobalListener listener = new OnInitGlobalListener() {
        @Override
        public void onActivationState(int state, String message) {
            told.add(state + " " + message);
        }

        @Override
        public void onInitComplete() {
            told.add("complete");
        }
    };

    @Before
    public void resetSdk() throws Exception {
        // The server is started on the first reset and reused afterwards.
        if (server == null) {
            server = PlatformServer.start();
        }
        System.setProperty(HttpRequest.HOST_PROPERTY, server.base());
        server.paths.clear();
        // These flags make init run only once, so they must be cleared; otherwise a test would see
        // the SDK state left by the last test.
        GameSdk.initialized.set(false);
        GameSdk.activationStarted.set(false);
        GameSdk.enabled.set(false);
        Settings.ready = false;
        Settings.current = new Settings();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after the condition, so a condition that holds on the last
        // pass still returns.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the callbacks posted to the main looper before each check. The short
            // sleep gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** A plain game activity, initialised with the game id against the stand-in. */
    public Activity init(String gameId) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdk.getInstance().init(activity, gameId, true, listener);
        // Returns once enabled is set, which tests take to mean init has run its course,
        // successful or not.
        await(() -> GameSdk.enabled.get());
        return activity;
    }

    /** Installs the game-center app at the version code. */
    public static void installGameCenter(int versionCode) {
        // Registering the package through the shadow package manager lets later lookups find it at
        // this version code. Calling it again replaces the version.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.m4399.gamecenter";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
