/*
 * Samples memory use on each tick of the StatMonitor polling thread, using the private dirty
 * figure from ActivityManager.getProcessMemoryInfo. It measures the main application process on
 * its own, and the sandboxed processes summed together. readUss wraps the two totals in a MemStat
 * and passes it, with the milliseconds since start, to a MemUsageCallback. startAndSave buffers
 * the two series as separate CSV strings and writes each to the SD card when monitoring finishes.
 */
package com.amazon.swat.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.fs.SDCardDAO;

import java.util.Locale;

public class MemMonitor extends StatMonitor {
    public static interface MemUsageCallback extends StatUsageCallback<MemStat> {
    }

    private static final String LOG_TAG = "SWAT-MemMon";
    private static final String APP_MEM_CSV_FILENAME = "app.mem.csv";
    private static final String SANDBOX_MEM_CSV_FILENAME = "sandbox.mem.csv";

    public MemMonitor(final Context context) {
        super(context);
    }

    public static MemMonitor startAndSave(final Context context) {
        final MemMonitor memMonitor = new MemMonitor(context);
        final StringBuilder appCsv = new StringBuilder();
        final StringBuilder sandboxCsv = new StringBuilder();

        memMonitor.setUsageCallback(new MemUsageCallback() {
            @Override
            public void onUpdate(final long offset, final MemStat memStat) {
                // Each line holds the offset and the private dirty memory in kB, as reported by
                // Debug.MemoryInfo, written to a separate buffer per series.
                appCsv.append(offset + " " + memStat.getAppUss() + "\n");
                sandboxCsv.append(offset + " " + memStat.getSandboxedUss() + "\n");
            }

            @Override
            public void onFinish() {
                // Writes <package>.app.mem.csv and <package>.sandbox.mem.csv. Each write is logged
                // on its own, so one can fail while the other succeeds.
                writeToSdCard(context, APP_MEM_CSV_FILENAME, appCsv.toString());
                writeToSdCard(context, SANDBOX_MEM_CSV_FILENAME, sandboxCsv.toString());
            }
        });

        memMonitor.start();
        return memMonitor;
    }

    @Override
    protected void readStat() {
        readUss();
    }

    private void readUss() {
        final Debug.MemoryInfo appProcessMi = getAppProcessMemoryInfo();
        final Debug.MemoryInfo[] sandboxedProcessesMi = getSandboxedProcessMemoryInfo();

        int appUss = 0;
        int sandboxedUss = 0;

        // When no main-process info is returned, the app total stays 0.
        if (appProcessMi != null) {
            appUss += appProcessMi.getTotalPrivateDirty();
        }

        // With no sandboxed processes running, the array is empty and the sandboxed total stays 0.
        for (final Debug.MemoryInfo sandboxedProcessMi : sandboxedProcessesMi) {
            sandboxedUss += sandboxedProcessMi.getTotalPrivateDirty();
        }

        if (usageCallback != null) {
            final MemStat memStat = new MemStat(appUss, sandboxedUss);
            ((MemUsageCallback) usageCallback).onUpdate(System.currentTimeMillis() - startTime,
                    memStat);
        }
    }

    /**
     * Returns a MemoryInfo object describing the memory usage of the application <b>excluding</b>
     * sandboxed processes.
     */
    private Debug.MemoryInfo getAppProcessMemoryInfo() {
        // getApplicationPid returns 0 when no process is named exactly as the package, and that 0
        // is still sent to ActivityManager.
        final int pids[] = { ProcessId.getApplicationPid(context) };
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final Debug.MemoryInfo miArray[] = activityManager.getProcessMemoryInfo(pids);
        // Only one PID is passed in, so the single result sits at index 0.
        return miArray[0];
    }

    /**
     * Returns a MemoryInfo object describing the memory usage of the sandboxed processes in the
     * application.
     */
    private Debug.MemoryInfo[] getSandboxedProcessMemoryInfo() {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The PIDs come from the prefix "<package>:sandboxed_process", and each PID found adds one
        // entry to the returned array.
        return activityManager.getProcessMemoryInfo(ProcessId
                .getApplicationChromiumPids(context));
    }

    private static String memoryInKbToString(final int memoryInKb) {
        return memoryInKb < 1024 ? String.format(Locale.getDefault(), "%,dkB", memoryInKb) :
                memoryInKb < (1024 * 1024) ?
                        String.format(Locale.getDefault(), "%,dMB", (memoryInKb / 1024)) :
                        String.format(Locale.getDefault(), "%,d", (memoryInKb * 1024));
    }

    private static void writeToSdCard(final Context context, final String fileName,
            final String contents) {
        /* Prepend the package name to the file name. */
        final String packageFileName = context.getPackageName() + "." + fileName;

        final boolean success = SDCardDAO.writeToFile(packageFileName, contents);

        if (success) {
            SWATLog.i(LOG_TAG, "Successfully wrote /sdcard/" + packageFileName);
        } else {
            SWATLog.e(LOG_TAG, "Failed to write /sdcard/" + packageFileName);
        }
    }

    @Override
    public <T extends StatUsageCallback<?>> void setUsageCallback(final T usageCallback) {
        // Rejects null and any callback that isn't a MemUsageCallback, since readUss casts to that
        // type.
        if (!(usageCallback instanceof MemUsageCallback)) {
            throw new IllegalArgumentException("Expected an instance of MemUsageCallback");
        }

        super.setUsageCallback(usageCallback);
    }
}
