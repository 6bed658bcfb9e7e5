package com.amazon.swat;

import android.content.Context;

import com.amazon.dcp.settings.SettingStringList;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper methods to determine Storefront capabilities as a result of 
 * Amazon account compatibility.
 * 
 */
public class AmazonAccountUtility {

	private static String LOG_TAG = "SWAT-AmzAcctUtil";
	
	/**
	 * List unavailable/readonly stores for a customer
	 * @param context app context
	 * @param authTokenDAO auth token DAO
	 * @return a list of stores that are Unavailable/readonly
	 */
	public static List<String> listUnavailableStores(Context context, AuthTokenDAO authTokenDAO) {
		String cor = authTokenDAO.getCor();
		String pfm = authTokenDAO.getPfm();
		SWATLog.d(LOG_TAG, "COR => " + cor);
		SWATLog.d(LOG_TAG, "PFM => " + pfm);

		// The builder is reused. With pfm "A" and cor "B", the default key is
		// "stores_unavailable_A" and the specific key is "stores_unavailable_A_B".
		StringBuilder pfmKey = new StringBuilder().append("stores_unavailable_").append(pfm);
		String pfmDefaultKey = pfmKey.toString();
		String corPfmKey = pfmKey.append("_").append(cor).toString();

		// Set before the SettingStringList objects below are created.
		SettingsCache.setContext(context);
		SettingStringList pfmDefaultUnavailableStores = new SettingStringList(SettingsNamespace.DeviceGlobal, pfmDefaultKey, Collections.<String>emptyList());
		SWATLog.d(LOG_TAG, "Unavailable stores default:" + pfmDefaultUnavailableStores.getValue());
		// The COR-specific list falls back to the PFM-wide list, which in turn falls back to an
		// empty list.
		SettingStringList unavailableStoresSettings = new SettingStringList(SettingsNamespace.DeviceGlobal, corPfmKey, pfmDefaultUnavailableStores.getValue());
		SWATLog.d(LOG_TAG, "Unavailable stores:" + unavailableStoresSettings.getValue());
		return unavailableStoresSettings.getValue();
	}
	
	/**
	 * Is the provided store enabled
	 * @param context app context
	 * @param authTokenDAO auth token DAO
	 * @return true if the store is NOT in unavailable stores
	 */
	public static boolean isStoreEnabled(Context context, AuthTokenDAO authTokenDAO, StorefrontContext storefrontContext) {
		List<String> unavailableStores = listUnavailableStores(context, authTokenDAO);
		// The store target name must match a list entry exactly.
		return !unavailableStores.contains(storefrontContext.getStoreTargetName());
	}

	/**
	 * Removes a list of unavailable stores
	 * @param context app context
	 * @param targets the full list of stores requested (will not be modified)
	 * @param authTokenDAO auth token DAO
	 * @return the list of available targets
	 */
    public static List<String> removeUnavailableStores(
			Context context, String[] targets, AuthTokenDAO authTokenDAO) {
    	List<String> finalTargets = new ArrayList<String>();
		List<String> unavailableStores = listUnavailableStores(context, authTokenDAO);
		// If the list is null, the result is empty rather than every target.
		if (unavailableStores != null) {
			for (String target : targets) {
				// Each target is compared by its launcher type, but the original target string is
				// the one kept. The order of targets is preserved.
				String launcherName = StorefrontContext.toLauncherType(target);
				SWATLog.d(LOG_TAG, String.format("Is %s unavailable? %s", launcherName, unavailableStores.contains(launcherName)));
				if (!unavailableStores.contains(launcherName)) {
					finalTargets.add(target);
				}
			}
		}
		return finalTargets;
	}
	
}
