/*
 * Samples the share of CPU time used by the application's processes, once per tick of the
 * StatMonitor polling thread. It reads utime and stime jiffies from /proc/<pid>/stat for each
 * application PID, and the system-wide jiffy counters from the first line of /proc/stat. readStat
 * delegates to readCpuUsage, which keeps the previous pair of totals in fields and reports the
 * change between ticks as a percentage to a CpuUsageCallback. startAndSave attaches a callback
 * that buffers readings as CSV text and writes it to the SD card once monitoring finishes.
 */
package com.amazon.swat.stats;

import android.content.Context;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.fs.SDCardDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class CpuMonitor extends StatMonitor {
    public static interface CpuUsageCallback extends StatUsageCallback<Double> {
    }

    private static final String LOG_TAG = "SWAT-CpuMon";

    /**
     * Index among the numbers after the "cpu" label of /proc/stat, which are user, nice, system,
     * idle and so on, so index 3 is the idle time.
     */
    private static final int CPU_IDLE_COLUMN = 3;

    /*
     * Columns of /proc/<pid>/stat counted after the "pid (name)" prefix:
     * utime and stime in jiffies.
     */
    private static final int VM_UTIME_COLUMN = 11;
    private static final int VM_STIME_COLUMN = 12;

    /**
     * Totals from the previous sample. While lastPidCpuUsage is still 0, a sample only stores
     * these baselines and reports nothing.
     */
    private long lastPidCpuUsage = 0;
    private long lastCpuUsage = 0;

    public CpuMonitor(final Context context) {
        super(context);
    }

    /** Starts a CpuMonitor and writes results to a CSV file on the SD card. */
    public static CpuMonitor startAndSave(final Context context) {
        final CpuMonitor cpuMonitor = new CpuMonitor(context);
        final StringBuilder csv = new StringBuilder();

        cpuMonitor.setUsageCallback(new CpuUsageCallback() {
            @Override
            public void onUpdate(final long offset, final Double percentage) {
                // One line per reading, holding the milliseconds since start and the percentage,
                // for example "1200 12.5".
                csv.append(offset + " " + percentage + "\n");
            }

            @Override
            public void onFinish() {
                // Prefixed with the package name, so package com.example writes
                // com.example.cpu.csv.
                final String fileName = context.getPackageName() + ".cpu.csv";
                final boolean success = SDCardDAO.writeToFile(fileName, csv.toString());
                if (success) {
                    SWATLog.i(LOG_TAG, "Wrote CPU stats to /sdcard/" + fileName);
                } else {
                    SWATLog.e(LOG_TAG, "Failed to write CPU stats");
                }
            }
        });

        cpuMonitor.start();
        return cpuMonitor;
    }

    @Override
    protected void readStat() {
        readCpuUsage();
    }

    /** Updates the current usage callback with the next CPU measurement. */
    private void readCpuUsage() {
        // Includes every running process whose name starts with the package name, which covers the
        // sandboxed processes.
        final int[] pids = ProcessId.getApplicationPids(context);
        final CpuStat cpuStat = getGlobalCpuStat();
        final long pidCpuUsage = getCpuUsageFromStats(pids);
        final long cpuUsage = cpuStat.getCpuUsage();

        // The first call has no baseline, so it skips reporting and only falls through to store
        // the current totals.
        if (lastPidCpuUsage > 0) {
            // The application's jiffy delta is divided by the delta of busy (non-idle) system
            // jiffies, not of all jiffies. For example, app 50→60 and busy 1000→1100 give 10/100 =
            // 0.1.
            final double ratio = (double) (pidCpuUsage - lastPidCpuUsage) / (cpuUsage - lastCpuUsage);
            // Truncates to two decimals: a ratio of 0.123456 becomes 1234 hundredths, which is
            // 12.34.
            final double percentage = ((int) (10000 * ratio)) / 100.0;

            if (usageCallback != null) {
                final long offset = System.currentTimeMillis() - startTime;
                ((CpuUsageCallback) usageCallback).onUpdate(offset, percentage);
            }
        }

        lastPidCpuUsage = pidCpuUsage;
        lastCpuUsage = cpuStat.getCpuUsage();
    }

    /**
     * Adds up the CPU usage for the specified PIDs.
     *
     * @param pids
     * @return cpuTotal
     */
    private static long getCpuUsageFromStats(final int[] pids) {
        final List<File> files = new ArrayList<File>();
        for (final int pid : pids) {
            // Non-positive PIDs get no stat file and add nothing to the total.
            if (pid <= 0) {
                continue;
            }
            final File file = new File("/proc/" + pid + "/stat");
            files.add(file);
        }

        return parsePidCpuUsage(files);
    }

    /**
     * Adds up the CPU usage for the specified PIDs and their corresponding TIDs.
     *
     * @param pids
     * @return cpuTotal
     */
    protected static long getCpuUsageFromTaskStats(final int[] pids) {
        final List<File> files = new ArrayList<File>();
        for (final int pid : pids) {
            if (pid <= 0) {
                continue;
            }
            final File dir = new File("/proc/" + pid + "/task");
            // listFiles returns null when the directory is missing, for example after the process
            // exits, and that PID is then skipped.
            final File[] childDirs = dir.listFiles();
            if (childDirs == null) {
                continue;
            }
            for (final File childDir : childDirs) {
                files.add(new File(childDir, "stat"));
            }
        }

        return parsePidCpuUsage(files);
    }

    /**
     * Sums utime plus stime over all the given stat files. A file that can't be opened adds
     * nothing, so a process that vanished between listing and reading is ignored.
     */
    protected static long parsePidCpuUsage(final List<File> files) {
        long cpuUsage = 0;
        for (final File file : files) {
            Scanner statScanner = null;
            try {
                statScanner = new Scanner(file, "US-ASCII");
                // The greedy ".*" runs to the last ')', so a process name that contains spaces or
                // parentheses is skipped whole. The group captures the fields after it, starting
                // with the state field.
                statScanner.findInLine("\\d+\\s*\\(.*\\)\\s*(.*)");
                // If the pattern found nothing, Scanner.match throws IllegalStateException, and
                // this method doesn't catch it.
                final MatchResult result = statScanner.match();
                if (result.groupCount() <= 0) {
                    throw new RuntimeException("Failed to parse pid cpu usage");
                }
                final String statTextArray[] = result.group(1).split("\\s");
                // After the pid and name are dropped, utime and stime sit at indexes 11 and 12.
                // Lines with too few fields add nothing.
                if (statTextArray.length > VM_STIME_COLUMN) {
                    cpuUsage += Long.valueOf(statTextArray[VM_UTIME_COLUMN]);
                    cpuUsage += Long.valueOf(statTextArray[VM_STIME_COLUMN]);
                }
            } catch (final FileNotFoundException ex) {
                // The process has gone away; skip it.
            } finally {
                if (statScanner != null) {
                    statScanner.close();
                }
            }
        }

        return cpuUsage;
    }

    /**
     * Computes global CPU usage.
     *
     * @param statFile Should be /proc/stat.
     * @return Returns the total CPU time and the idle time. CPU time = time spent running
     *         all processes. Idle time is time spent idle. All times are represented as jiffies.
     */
    protected static CpuStat getGlobalCpuStat(final File statFile) {
        long cpuTotal = 0;
        long cpuIdle = 0;

        Scanner statScanner = null;
        try {
            statScanner = new Scanner(statFile, "US-ASCII");
            // Skips the aggregate "cpu" label. The loop stops at the next line's "cpu0" label
            // because it isn't a long, so only the aggregate line is summed.
            statScanner.next();
            int index = 0;
            while (statScanner.hasNextLong()) {
                final long stat = statScanner.nextLong();

                if (index == CPU_IDLE_COLUMN) {
                    cpuIdle = stat;
                }
                cpuTotal += stat;

                index++;
            }
        } catch (final FileNotFoundException ex) {
            // Unlike the per-process files, a missing /proc/stat fails the reading instead of
            // being skipped.
            throw new RuntimeException("Could not find " + statFile.getAbsolutePath(), ex);
        } finally {
            if (statScanner != null) {
                statScanner.close();
            }
        }

        return new CpuStat(cpuTotal, cpuIdle);
    }

    /**
     * Computes global CPU usage.
     *
     * @see CpuMonitor#getGlobalCpuStat(File)
     */
    public static CpuStat getGlobalCpuStat() {
        final File procStatFile = new File("/proc/stat");
        return getGlobalCpuStat(procStatFile);
    }

    @Override
    public <T extends StatUsageCallback<?>> void setUsageCallback(final T usageCallback) {
        // The instanceof test is also false for null, so a null callback is rejected as well.
        if (!(usageCallback instanceof CpuUsageCallback)) {
            throw new IllegalArgumentException("Expected an instance of CpuUsageCallback");
        }

        super.setUsageCallback(usageCallback);
    }
}
