/*
 * Produces and persists a 62-character device identifier, keeping copies in three stores (files on
 * external storage, the system settings table and shared preferences) so that any surviving copy
 * can restore it. The Udid constructor builds the strategy list and sorts it so higher priority
 * values are tried first: external storage (4), then settings (3), then shared preferences (2).
 * getUdid returns the cached value if there is one. Otherwise it takes the first loaded copy that
 * is 62 characters long and passes checkUdid, and if none qualifies, reset clears every store,
 * generates a new ID and saves it to each. No ID is produced unless both storage permissions are
 * granted.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import sdk.lib.core.util.io.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds static helpers around Udid; the cached ID lives in each Udid instance, not here.
 */
public class UdidManager {
    // Probe directories under the external storage root.
    public static final String[] PROBE_DIRS = new String[] {
            ".system_ext", ".system_process", "Download", "Music", "Video", "Picture"
    };

    /**
     * Returns the shared array itself, so writing into it changes the directories every strategy
     * uses.
     */
    public static String[] getProbeDirs() {
        return PROBE_DIRS;
    }


    /**
     * @see {@link Udid}
     */
    public static Udid createUdid() {
        // Each call constructs a new Udid with an empty cache and its own sorted strategy list.
        return new Udid(SdkContext.getAppContext());
    }

    /**
     * udid = dateTime + randomUuid + version + checksum
     * 
     */
    public static class Udid {
        /**
         * Key under which SharedPrefStrategy stores the ID.
         */
        final private static String UDID_KEY = "udid_key";
        /**
         * Set once in the constructor; the inner strategies are non-static classes and reach this
         * field through the enclosing Udid.
         */
        public Context appContext;
        /**
         * Stays empty until getUdid accepts a loaded copy or stores reset's result; once
         * non-empty, getUdid returns it without touching any store.
         */
        public String udid;
        /**
         * Sorted by descending priority in the constructor, so this order decides whose copy wins
         * in getUdid and the order of clear and save in reset.
         */
        public List<UdidStrategy> strategies;

        /**
         * One storage backend: save may throw to signal failure, load returns the stored text or
         * an empty value, and clear removes the stored copy.
         */
        public abstract class UdidStrategy implements Comparable {
            public int priority = 0;

            public abstract void save(String udid) throws Exception;
            public abstract String load();
            public abstract void clear();

            /**
             * Returns the other priority minus this one, so higher priorities sort first; for
             * example 4 against 2 gives -2, placing 4 before 2.
             */
            @Override
            public int compareTo(Object o) {
                // Larger is more prior.
                return ((UdidStrategy) o).priority - priority;
            }
        }

        /**
         * Highest priority store. It keeps a copy in a fixed-named file inside every probe
         * directory plus one file at the storage root, but load reads only the probe-directory
         * copies.
         */
        public class ExternalStorageStrategy extends UdidStrategy {

            public final String getExternalDir() {
                File dir = Environment.getExternalStorageDirectory();
                return dir.getAbsolutePath();
            }

            @Override
            public void clear() {
                deleteFromStorage();
            }

            /**
             * Priority 4 puts this store first after sorting.
             */
            public ExternalStorageStrategy() {
                priority = 4;
            }

            public void save(String udid) throws Exception {
                saveToStorage(udid);
            }

            public String load() {
                return loadFromStorage();
            }

            /**
             * 存储到外部sdcard目录
             *
             * @param udid
             */
            public final void saveToStorage(String udid) throws Exception {
                // Throws only when the root is not both readable and writable; after that, each
                // file write that fails is logged and skipped, so a save can return normally with
                // some or even no copies written.
                String exDir = getExternalDir();
                File baseDir = new File(exDir);
                if (!baseDir.canWrite() || !baseDir.canRead()) {
                    throw new Exception("setExStorageUDID failed");
                }
                for (String probeDir : getProbeDirs()) {
                    File dir = new File(baseDir, probeDir);
                    // The result of mkdir is not checked; the isDirectory test decides whether to
                    // write, so a probe name that exists as a plain file is skipped.
                    if (!dir.exists())
                        dir.mkdir();
                    if (dir.isDirectory()) {
                        File file = new File(dir, ".sys_idx0");
                        try {
                            FileUtils.writeString(file, udid);
                        } catch (Exception e) {
                            Logger.debug(e.getMessage());
                        }
                    }
                }
                // The root-level copy is written no matter how the probe directories fared.
                File file = new File(exDir, ".cn.m4399.udid.txt");
                try {
                    FileUtils.writeString(file, udid);
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                }
            }

            /**
             * Stops at the first probe-directory file that reads without an exception and returns
             * its content unvalidated, so an invalid first copy hides later ones; getUdid then
             * rejects it and moves on to the next strategy. Returns an empty string when no copy
             * is readable.
             */
            public final String loadFromStorage() {
                String udid = "";
                String exDir = getExternalDir();
                File baseDir = new File(exDir);
                for (String probeDir : getProbeDirs()) {
                    File dir = new File(baseDir, probeDir);
                    if (dir.exists() && dir.isDirectory()) {
                        File file = new File(dir, ".sys_idx0");
                        if (file.canRead()) {
                            try {
                                udid = FileUtils.readString(file);
                                break;
                            } catch (Exception e) {
                                /* ignored */
                            }
                        }
                    }
                }
                return udid;
            }

            /**
             * Returns false only when the root is not writable. Otherwise it returns true once the
             * delete calls have run, since File.delete's boolean results are ignored and a missing
             * file therefore counts as success.
             */
            public final boolean deleteFromStorage() {
                boolean isSuccess = false;
                String exDir = getExternalDir();
                File baseDir = new File(exDir);
                if (!baseDir.canWrite()) {
                    return isSuccess;
                }
                for (String probeDir : getProbeDirs()) {
                    File dir = new File(baseDir, probeDir);
                    if (dir.exists() && dir.isDirectory()) {
                        File file = new File(dir, ".sys_idx0");
                        try {
                            file.delete();
                        } catch (Exception e) {
                            Logger.debug(e.getMessage());
                        }
                    }
                }
                File file = new File(exDir, ".cn.m4399.udid.txt");
                try {
                    file.delete();
                    isSuccess = true;
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                }
                return isSuccess;
            }
        }

        /**
         * Stores the ID under a fixed name in Settings.System. From API 23 on, save and delete log
         * and return without writing (save does not throw), so on those versions this store is
         * only ever read.
         */
        public class SettingsStrategy extends UdidStrategy {
            public SettingsStrategy() {
                priority = 3;
            }

            public void save(String udid) throws Exception {
                saveToSettings(udid);
            }

            public String load() {
                return loadFromSettings();
            }

            /**
             * A null appContext, or a putString that throws, becomes a plain Exception, which
             * reset logs before trying the next store.
             */
            public final void saveToSettings(String udid) throws Exception {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.error("the sdk version:(" + Build.VERSION.SDK_INT + ") must less then 23");
                    return;
                }
                if (appContext == null) {
                    Logger.error("context == null:\n" + Thread.getAllStackTraces());
                    throw new Exception("setSettingUDID failed");
                }
                try {
                    Settings.System.putString(appContext.getContentResolver(), "cn.m4399.analytics", udid);
                } catch (Exception e) {
                    Logger.error("setting save id failed: " + e);
                    throw new Exception("setSettingUDID failed");
                }
            }

            /**
             * A null appContext is only logged; its dereference happens inside the try, so the
             * exception is caught and an empty string is returned. An absent setting comes back as
             * null from Settings.System.getString, which getUdid rejects through
             * TextUtils.isEmpty.
             */
            public final String loadFromSettings() {
                // 从setting读取
                if (appContext == null) {
                    Logger.error("AppContext == null:\n" + Thread.getAllStackTraces());
                }
                String result = "";
                try {
                    result = Settings.System.getString(appContext.getContentResolver(),
                            "cn.m4399.analytics");

                    // The emptiness check only logs; the value is returned either way.
                    if (!StringUtils.allNotEmpty(result)) {
                        Logger.error("udid from setting is empty" + Thread.getAllStackTraces());
                    }
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                }
                return result;
            }

            /**
             * Clears by writing a null value. Returns false on API 23 and above, with no context,
             * or when the write throws.
             */
            public final boolean deleteFromSettings() {
                boolean isSuccess = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.error("the sdk version:(" + Build.VERSION.SDK_INT + ") must less then 23");
                    return isSuccess;
                }
                if (appContext == null) {
                    Logger.error("mContext == null:\n" + Thread.getAllStackTraces());
                    return isSuccess;
                }
                // 从setting中删除
                try {
                    Settings.System.putString(appContext.getContentResolver(), "cn.m4399.analytics", null);
                    isSuccess = true;
                } catch (Exception e) {
                    Logger.error("setting save id failed: " + e);
                }
                return isSuccess;
            }

            @Override
            public void clear() {
                deleteFromSettings();
            }
        }

        /**
         * Lowest priority store. Below API 23 the preferences file is opened world-writable (and
         * also world-readable when loading); from API 23 on it is opened private.
         */
        public class SharedPrefStrategy extends UdidStrategy {
            public SharedPrefStrategy() {
                priority = 2;
            }

            public void save(String udid) throws Exception {
                saveToPrefs(udid);
            }

            public String load() {
                return loadFromPrefs();
            }
            /**
             * Removes only UDID_KEY and reports the result of the synchronous commit; with no
             * context it logs and returns false.
             */
            public final boolean deleteFromPrefs() {
                boolean isSuccess = false;
                final int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                        Context.MODE_WORLD_WRITEABLE : Context.MODE_PRIVATE;
                if (appContext == null) {
                    Logger.error("context == null:\n" + Thread.getAllStackTraces());
                } else {
                    SharedPreferences sp = appContext.getSharedPreferences(
                            "cn.m4399.analytics", mode);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(Udid.UDID_KEY);
                    if (!editor.commit()) {
                        Logger.error("udid delete sharedpref commit failed\n" + Thread.getAllStackTraces());
                    } else {
                        isSuccess = true;
                    }
                }
                return isSuccess;
            }

            /**
             * Returns the stored ID, or an empty string when the key is absent; the emptiness
             * check only logs.
             */
            public final String loadFromPrefs() {
                // 从shared preference读取
                final int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                        Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE : Context.MODE_PRIVATE;
                if (appContext == null) {
                    Logger.error("context == null:\n" + Thread.getAllStackTraces());
                }
                SharedPreferences sp = appContext.getSharedPreferences(
                        "cn.m4399.analytics", mode);
                String result = sp.getString(Udid.UDID_KEY, "");
                if (!StringUtils.allNotEmpty(result)) {
                    Logger.error("udid from shared preference is empty\n" + Thread.getAllStackTraces());
                }
                return result;
            }

            /**
             * Uses a synchronous commit; a false result is turned into an exception so reset can
             * log it and go on to the next store.
             */
            public final void saveToPrefs(String udid) throws Exception {
                final int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                        Context.MODE_WORLD_WRITEABLE : Context.MODE_PRIVATE;
                if (appContext == null) {
                    Logger.error("context == null:\n" + Thread.getAllStackTraces());
                    throw new Exception("shared preference failed");
                }
                SharedPreferences sp = appContext.getSharedPreferences(
                        "cn.m4399.analytics", mode);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(Udid.UDID_KEY, udid);
                if (!editor.commit()) {
                    Logger.error("udid save to sharedpref commit failed\n" + Thread.getAllStackTraces());
                    throw new Exception("shared preference failed");
                }
            }

            @Override
            public void clear() {
                deleteFromPrefs();
            }
        }

        /**
         * Keeps the application context rather than the one passed in, which must be non-null.
         * After sorting, the order is external storage, settings, then shared preferences.
         */
        public Udid(Context context) {
            this.appContext = context.getApplicationContext();
            strategies = new LinkedList<UdidStrategy>();
            strategies.add(new ExternalStorageStrategy());
            strategies.add(new SettingsStrategy());
            strategies.add(new SharedPrefStrategy());
            sortStrategies();
        }

        /**
         * Get udid from files or memory and check by several strategies.
         *
         * @return The udid.
         */
        public synchronized String getUdid() {
            // Without both permissions this returns an empty string and caches nothing, so a later
            // call made after the permissions are granted will still load or generate the ID.
            if (!hasStoragePermissions()) {
                return "";
            } else if (TextUtils.isEmpty(udid)) {
                for (UdidStrategy strategy : this.strategies) {
                    try {
                        String udid = strategy.load();
                        // A copy counts only if it is non-empty, exactly 62 characters long and
                        // checkUdid does not return -1. A copy that fails, or a strategy that
                        // throws, falls through to the next strategy. A valid copy is not written
                        // back to stores that lacked it.
                        if (!TextUtils.isEmpty(udid) && 62 == udid.length() &&
                                -1 != this.checkUdid(udid)) {
                            this.udid = udid;
                            return udid;
                        }
                    } catch (Exception e) {
                        Logger.error("get udid error:\n" + e);
                    }
                }
                // not found, new one.
                this.udid = reset();
            }
            return this.udid;
        }

        /**
         * Clears every store, then generates an ID and saves it to each one. Exceptions are caught
         * per strategy, so one failing store does not stop the others. Returns the new ID, or an
         * empty string if generation failed. Calling this directly does not update the cached udid
         * field; only getUdid assigns it.
         */
        public final synchronized String reset() {
            for (UdidStrategy strategy : this.strategies) {
                try {
                    strategy.clear();
                } catch (Exception e) {
                    Logger.error("reset udid error:\n" + e);
                }
            }
            String udid = "";
            // The outer catches cover failures from generate, including Throwable, so reset itself
            // never throws; in that case no store is written and an empty string is returned.
            try {
                udid = this.generate();
                for (UdidStrategy strategy : this.strategies) {
                    try {
                        strategy.save(udid);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            } catch (Exception e) {
                try {
                    Logger.error(e);
                } catch (Throwable throwable) {
                    // ignore
                }
            } catch (Throwable throwable) {
                // ignore
            }

            return udid;
        }

        /**
         * Collections.sort is stable, so strategies with equal priority keep their insertion
         * order.
         */
        public final void sortStrategies() {
            Collections.sort(this.strategies, new Comparator<UdidStrategy>() {
                @Override
                public int compare(UdidStrategy udidStrategy, UdidStrategy t1) {
                    return t1.priority - udidStrategy.priority;
                }
            });
        }

        /**
         * Both read and write external-storage permissions must be granted to this package; either
         * one missing makes getUdid return an empty string.
         */
        public final boolean hasStoragePermissions() {
            PackageManager pm = appContext.getPackageManager();
            String packageName = appContext.getPackageName();
            int perm1 = pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", packageName);
            int perm2 = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName);
            return PackageManager.PERMISSION_GRANTED == perm1 &&
                    PackageManager.PERMISSION_GRANTED == perm2;
        }

        /**
         * The ID's first 48 characters are hashed with a fixed prefix, and characters 48 to 61
         * must equal the first 14 characters of that hash. Character 47, the second version digit,
         * must then be '0' (result 0) or '1' (result 1); anything else gives -1. The input needs
         * at least 48 characters or substring throws, which getUdid's length check rules out. IDs
         * from generate carry "00", so they yield 0.
         */
        public final int checkUdid(String udid) throws Exception {
            int nResult = 0;
            // 校验udid是否合法
            String udidSign = HashUtils.hash("org.example.uuid" + udid.substring(0, 48)); // 合法的UDID的后14位的值
            if (udid.substring(48).equals(udidSign.substring(0, 14))) {
                if (udid.charAt(47) == '0') {
                    nResult = 0;
                } else if (udid.charAt(47) == '1') {
                    nResult = 1;
                } else {
                    nResult = -1;
                }
            } else {
                nResult = -1;
            }
            return nResult;
        }

        public final String generate() {
            StringBuilder builder = new StringBuilder();

            String uuid = "";
            // API 26 and above use UUID.randomUUID; older versions read the kernel's random UUID
            // file with whitespace removed. Either way, only the hash of that value enters the ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                uuid = UUID.randomUUID().toString();
            } else {
                uuid = StringUtils.removeWhitespace(FileUtils.readString(new File("/proc/sys/kernel/random/uuid")));
            }
            Calendar calendar = Calendar.getInstance();
            // 生成日期部分
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so the first month (index 0) is written as "01".
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // 生成时间部分
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            int s = calendar.get(Calendar.SECOND);

            // Fourteen digits of local time: a four-digit year, then two digits each for month,
            // day, hour, minute and second.
            builder.append(String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", year, month, day, h, m, s));
            // UUID, 32位
            builder.append(HashUtils.hash(uuid).substring(0, 32));
            // 版本号
            builder.append("00");
            // 校验码
            String sign = HashUtils.hash("org.example.uuid" + builder.toString()).substring(0, 14);
            // 62位的UDID：14位时间 + 32位uuid + 2位版本号 + 前48位的签名的前14位
            builder.append(sign);
            // The length is 14 + 32 + 2 + 14 = 62, which matches getUdid's length test. The
            // signature covers exactly the first 48 characters, which matches checkUdid's
            // substring(0, 48).
            return builder.toString();
        }
    }
}
