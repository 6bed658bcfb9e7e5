package com.amazon.swat;

import android.os.StrictMode;

/**
 * Helpers for temporarily relaxing strict mode.
 * 
 */
public class StrictModeUtil {

	/**
	 * Runs the given runnable or threaded task with disk reads
	 * allowed temporarily
	 * @param runnable runs this task with disk reads allowed
	 */
	public static void allowDiskReadsAndRun(Runnable runnable) {
		// A null runnable is rejected before the thread policy is changed.
		if (runnable == null) {
			throw new IllegalArgumentException("runnable cannot be null");
		}

		// The old policy is restored even if the runnable throws.
		StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
		try {
			runnable.run();
		} finally {
			StrictMode.setThreadPolicy(oldThreadPolicy);
		}
	}
}
