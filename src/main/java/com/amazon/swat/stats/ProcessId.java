/*
 * Finds the PIDs of this application's processes by scanning
 * ActivityManager.getRunningAppProcesses for process names built from the package name.
 * getApplicationPid needs an exact name match and returns a single PID. The array-returning
 * methods match by prefix, so they also pick up ":"-suffixed subprocesses such as the sandboxed
 * ones.
 */
package com.amazon.swat.stats;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class ProcessId {
    @Nonnull
    public static int[] getApplicationPids(final Context context) {
        final String packageName = context.getPackageName();
        return getApplicationPidsStartingWith(context, packageName);
    }

    @Nonnull
    public static int[] getApplicationChromiumPids(final Context context) {
        final String packageName = context.getPackageName();
        // For example, package com.example matches com.example:sandboxed_process0,
        // com.example:sandboxed_process1 and so on.
        return getApplicationPidsStartingWith(context, packageName + ":sandboxed_process");
    }

    public static int getApplicationPid(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final String packageName = context.getPackageName();

        // Returns the first process whose name equals the package name exactly, so suffixed
        // subprocesses are never returned here.
        for (final ActivityManager.RunningAppProcessInfo runningProcess : activityManager.getRunningAppProcesses()) {
            if (runningProcess.processName.equals(packageName)) {
                return runningProcess.pid;
            }
        }

        // 0 signals that no process with that exact name is running.
        return 0;
    }

    @Nonnull
    public static int[] getApplicationPidsStartingWith(final Context context,
            final String startPattern) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> applicationProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();

        for (final ActivityManager.RunningAppProcessInfo runningProcess : activityManager.getRunningAppProcesses()) {
            // Prefix match: with package com.example, both com.example and
            // com.example:sandboxed_process0 are collected.
            if (runningProcess.processName.startsWith(startPattern)) {
                applicationProcesses.add(runningProcess);
            }
        }

        // Matching processes are gathered first and then copied into an int array. When nothing
        // matches, the result is an empty array rather than null.
        final int pids[] = new int[applicationProcesses.size()];

        for (int i = 0; i < pids.length; i++) {
            pids[i] = applicationProcesses.get(i).pid;
        }

        return pids;
    }
}
