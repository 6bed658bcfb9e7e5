package com.amazon.swat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.utils.NotificationUility;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility to kill the running Swat process when no other Kindle components depend on it.
 * 
 * Defines the toast and notificaiton that are presented to the customer explaining what just happened.
 * 
 */
public class ProcessLifecycleUtil {
	private static final String LOG_TAG = "SWAT-PrcsUtil";
	private static final int DEPENDENT_WAIT_TIMEOUT_IN_MS = 2000;
	/**
	 * Shared across threads, so every addDependent must be paired with one removeDependent.
	 */
	private static AtomicInteger numDependents = new AtomicInteger(0);

	public static void addDependent() {
		numDependents.incrementAndGet();
		SWATLog.d(LOG_TAG, "Added dependent... we have " + numDependents + " now");
	}

	/**
	 * Every removal starts its own kill thread, even while other dependents remain. Each thread
	 * re-checks the count after its wait.
	 */
	public static void removeDependent(Context context) {
		numDependents.decrementAndGet();
		SWATLog.d(LOG_TAG, "Removed dependent... we have " + numDependents
		+ " now");
		tryKillProcess(context);
	}

	private static void tryKillProcess(final Context context) {
		Runnable processKill = new Runnable() {

			@Override
			public void run() {
				// If there are any services still operating within this process,
				// we give them a chance to unbind before we decide to kill the process.
				try {
					Thread.sleep(DEPENDENT_WAIT_TIMEOUT_IN_MS);
				} catch (InterruptedException e) {}

				// Checked only after the wait, so a dependent added during those 2 seconds stops
				// this kill. The count may drop below zero if removals outnumber additions.
				if (numDependents.get() <= 0) {
					final int pid = Process.myPid();
					try {
						// This handler is used as a "join" on the two runnables we submit.
						Handler handler = new Handler(Looper.getMainLooper(), new ProcessLifeCycleUtilHandlerCallback(pid));

						// Run the toast on the UI thread as Android requires this.
						handler.post(new NotificationUility.ShowToastRunnable(context, handler,
								context.getString(R.string.store_force_kill_title) + " "
										+ context.getString(R.string.store_force_kill)));

						handler.post(new NotificationUility.ShowNotificationRunnable(context, handler, 
								context.getString(R.string.store_force_kill_title),
								context.getString(R.string.store_force_kill)));
					} catch (Exception e) {
						SWATLog.w(LOG_TAG, "Unable to present toast/notification to customer. Going ahead and killing process anyway.");
					}
				}
			}
		};
		
		Thread processKillThread = new Thread(processKill);
		processKillThread.start();
	}

	private static class ProcessLifeCycleUtilHandlerCallback implements Handler.Callback {

		private final int pid;
		private int messageCount = 0;

		private ProcessLifeCycleUtilHandlerCallback(int pid) {
			this.pid = pid;
		}

		@Override
		public boolean handleMessage(Message message) {
			// Per the log text, 0 reports that the toast finished and 1 reports that the
			// notification finished.
			switch(message.what) {
				case NotificationUility.TOAST_RUNNABLE_COMPLETED: {
					messageCount++;
					SWATLog.d(LOG_TAG, "Received " + "TOAST_RUNNABLE_COMPLETED.");
					break;
				}
				case NotificationUility.NOTIFICATION_RUNNABLE_COMPLETED: {
					messageCount++;
					SWATLog.d(LOG_TAG, "Received " + "NOTIFICATION_RUNNABLE_COMPLETED.");
					break;
				}
				default: {
					SWATLog.w(LOG_TAG, "Unknown message code received : " + message.what);
					break;
				}
			}

			// Exactly two completions are required before the kill is submitted. The kill runs on
			// the thread pool so the main looper is not blocked by the delay.
			if (messageCount == 2) {
				SWATApplication.getThreadPool().submit(new Runnable() {

					@Override
					public void run() {
						try {
							// Keeps the process alive for 2 more seconds after both the toast and
							// the notification have been presented.
							Thread.sleep(2000L);
						} catch (Exception exception) {
							SWATLog.w(LOG_TAG, "Thread sleep interrupted. Killing app now.");
						}
						// A dependent added meanwhile keeps the process alive.
						if (numDependents.get() > 0) {
							SWATLog.i(LOG_TAG, "Dependent added, not killing process " + pid);
							return;
						}
						SWATLog.i(LOG_TAG, "Killing ourselves - process " + pid);
						Process.killProcess(pid);
					}

				});
			}
			return true;
		}		
	}
}
