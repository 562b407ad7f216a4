package crash.report;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;

import d4.DeviceIdentifiers.Key;
import j4.SettingsData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's crash reporter: installed over the previous default handler, it writes one report
 * file per uncaught exception in the app's files folder.
 */
public final class CrashReporter implements CrashUncaughtHandler.ExceptionListener, CrashUncaughtHandler.SettingsProvider {
    private static final String REPORT_EXTENSION = ".crash";
    private final Context context;
    private final SettingsData settings = new SettingsData();
    private final long startedAt = System.currentTimeMillis() / 1000;

    private CrashReporter(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        CrashReporter reporter = new CrashReporter(context.getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(new CrashUncaughtHandler(reporter, reporter, true, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public SettingsData getSettings() {
        return settings;
    }

    @Override
    public void handleException(CrashUncaughtHandler.SettingsProvider settingsProvider, Thread thread, Throwable ex, boolean reportAll) {
        String sessionId = UUID.randomUUID().toString();
        File file = new File(context.getFilesDir(), sessionId.replace("-", "") + REPORT_EXTENSION);
        try (OutputStream stream = new FileOutputStream(file)) {
            ProtoWriter writer = new ProtoWriter(stream);
            writeReport(writer, sessionId, thread, ex);
            writer.flush();
        } catch (IOException | PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not write the crash report " + file, e);
        }
    }

    private void writeReport(ProtoWriter writer, String sessionId, Thread thread, Throwable ex) throws IOException, PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memory);
        StatFs disk = new StatFs(context.getFilesDir().getPath());
        long diskUsed = disk.getTotalBytes() - disk.getAvailableBytes();
        int orientation = context.getResources().getConfiguration().orientation;

        CrashEventEncoder.writeSessionInfo(writer, sessionId, packageName, startedAt);
        CrashEventEncoder.writeAppData(writer, packageName, Integer.toString(packageInfo.versionCode), packageInfo.versionName,
                Long.toString(packageInfo.firstInstallTime), packageInfo.versionName, 0, null);
        CrashEventEncoder.writeOsData(writer, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
                new File("/system/bin/su").exists() || new File("/system/xbin/su").exists());
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<Key, String> deviceIds = androidId == null ? Collections.emptyMap() : Collections.singletonMap(Key.ANDROID_ID, androidId);
        CrashEventEncoder.writeEventData(writer, 0, Build.MODEL, Runtime.getRuntime().availableProcessors(), memory.totalMem,
                disk.getTotalBytes(), false, deviceIds, 0, Build.MANUFACTURER, Build.PRODUCT);
        CrashEventEncoder.writeIdentity(writer, null, null, null);

        List<Thread> otherThreads = new ArrayList<>();
        List<StackTraceElement[]> otherStacks = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() != thread) {
                otherThreads.add(entry.getKey());
                otherStacks.add(entry.getValue());
            }
        }
        CrashEventEncoder.writeCrashEvent(writer, System.currentTimeMillis() / 1000, "crash", new ExceptionInfo(ex), thread,
                ex.getStackTrace(), otherThreads.toArray(new Thread[0]), otherStacks, Collections.emptyMap(),
                new LogSource(new File(context.getFilesDir(), "crash.log")), processInfo(activityManager), orientation,
                "0", sessionId, null, 0, false, memory.totalMem - memory.availMem, diskUsed);
    }

    private static ActivityManager.RunningAppProcessInfo processInfo(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process;
                }
            }
        }
        return null;
    }
}
