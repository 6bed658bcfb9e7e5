/*
 * Tracks how an activity came back to the foreground and logs each lifecycle callback under its
 * name. onCreate and onNewIntent set the method outright. onRestart and onResume fill it only if
 * onPause cleared it, so the earliest hook after a pause decides. onPause records whether the
 * screen was off, which onRestart uses to tell SCREEN_ON from BACKED_IN.
 */
package com.amazon.swat;

import com.amazon.webapp.SWATLog;

/**
 * This is a class to do common operations and logs associated with an
 * Activity's lifecycle hooks.
 * 
 */
public class ActivityLifecycleManager {

	private static final String LOG_TAG = "SWAT-LifecycleMgr"; 
	
	private final String activityName;
	private ForegroundedMethod fgMethod;
	/**
	 * Set by onPause when the screen was off; cleared again in onResume.
	 */
	private boolean screenOff;
	
	public ActivityLifecycleManager(String activityName) {
		this.activityName = activityName;
	}
	
	public void onCreate(String intentStr) {
		fgMethod = ForegroundedMethod.CREATED;
		logLifecycleEvent("onCreate", intentStr);
	}

	public void onNewIntent(String intentStr) {
		fgMethod = ForegroundedMethod.NEW_ENTRY;
		logLifecycleEvent("onNewIntent", intentStr);
	}

	public void onRestart() {
		if (screenOff) {
			setForegroundedMethodIfUnset(ForegroundedMethod.SCREEN_ON);
		} else {
			setForegroundedMethodIfUnset(ForegroundedMethod.BACKED_IN);
		}
		logLifecycleEvent("onRestart");
	}
	
	public void onStart() {
		logLifecycleEvent("onStart");
	}
	
	public void onResume() {
		// Still null here only when no restart or new intent followed the pause.
		setForegroundedMethodIfUnset(ForegroundedMethod.DIALOG_DISMISSED);		
		logLifecycleEvent("onResume", "fgMethod:" + fgMethod);		
		screenOff = false;
	}
	
	public void onPause(boolean isScreenOn) {
		logLifecycleEvent("onPause", "screenOn:" + isScreenOn);
		// Clearing lets the next foreground hook choose the method.
		fgMethod = null;
		screenOff = !isScreenOn;
	}
	
	public void onStop() {
		logLifecycleEvent("onStop");
	}
	
	public void onDestroy() {
		logLifecycleEvent("onDestroy");
	}	
	
	public ForegroundedMethod getForegroundedMethod() {
		return fgMethod;
	}

	private void setForegroundedMethodIfUnset(ForegroundedMethod fgMethod) {
		if (this.fgMethod == null) {
			this.fgMethod = fgMethod;
		}
	}
	
	private void logLifecycleEvent(String eventName) {
		logLifecycleEvent(eventName, null);
	}
	
	private void logLifecycleEvent(String eventName, String message) {
		// A null message becomes empty, so activityName "Main" logs "Main.onStart ".
		SWATLog.i(LOG_TAG, String.format("%s.%s %s", activityName, eventName, ((message == null) ? "" : message)));
	}	
}
