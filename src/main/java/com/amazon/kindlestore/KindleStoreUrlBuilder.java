package com.amazon.kindlestore;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.swat.AmazonAccountUtility;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.SWATPrivateLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.dynconfig.DynamicConfig;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.DSNUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Builds store URLs from a domain, a path and comma-separated argument whitelists. Each value is
 * read from DynamicConfig, with the matching string resource passed as the default.
 */
public class KindleStoreUrlBuilder {

	private static final String LOG_TAG = "SWAT-KSUrlBuilder";

	private static final String LINK_CODE = "as2";
	private static final String METRIC_UNSUPPORTED_PARAMS_KEY = "openIntentExtrasApiUnsupported";

	private enum ArgType {
		hash, query
	}

	private Context context;
	private AuthTokenDAO tokenDAO;

	public KindleStoreUrlBuilder(Context c, AuthTokenDAO tokenDAO) {
		this.context = c;
		this.tokenDAO = tokenDAO;
	}

	/**
	 * Returns the warm-up targets listed in default_webview_warm_targets, minus any that
	 * removeUnavailableStores drops. A blank or missing resource gives an empty, immutable list.
	 */
	public List<String> getURLTypes() {
		String targetsList = context.getString(R.string.default_webview_warm_targets);
		List<String> warmTargets;
		if (targetsList == null || targetsList.trim().length() == 0) {
			SWATLog.e(
					LOG_TAG,
					"No default url targets found in configuration: default_webview_warm_targets");
			warmTargets = Collections.emptyList();
		} else {
			// Entries are not trimmed here, so "A, B" passes " B" with its leading space.
			warmTargets = AmazonAccountUtility.removeUnavailableStores(this.context, targetsList.split(","), this.tokenDAO);
		}
		SWATLog.i(LOG_TAG, "Webview warm targets:" + warmTargets);
		return warmTargets;
	}

	/**
	 * Construct a URL based on a URL type and a set of name-value pairs, which
	 * may be a subset of all name-value pairs required for a full url
	 * @param urlType - What type of url is being requested.  Must be keys in config files.
	 * @param inputParams - Must include the required parameters for a given type a url,
	 * 						but may also contain other parameters which will be included as well
	 * @return A full URL consisting of domain, path, querystring and hash
	 * @throws KindleStoreUrlGenerationException
	 */
	public String getUrl(String urlType, Map<String, String> inputParams)
			throws KindleStoreUrlGenerationException {

		// The query string is built in this order: system args (filtered by
		// queryArgsCommon-System), then common query args, then per-type query args. The hash gets
		// per-type args before common ones, followed by any input keys not yet written.
		DynamicConfig config = DynamicConfig.getInstance(context);
		String domain = getConfigValue(config, "domain", R.string.default_domain);
		String path = getConfigValue(config, "path", R.string.default_path);
		if (domain == null || path == null) {
			throw new KindleStoreUrlGenerationException(String.format(
					"Either domain '%s' or path '%s' were null", domain, path));
		}

		// A null map is treated as empty, so only defaults and system args are used. Any required
		// whitelist key then throws in buildArgs.
		if (inputParams == null) {
			inputParams = new HashMap<String, String>();
		}
		String queryArgsCommonSystemList = getConfigValue(config,
				"queryArgsCommon-System", R.string.default_query_args_system);
		String queryArgsCommonList = getConfigValue(config,
				"queryArgsCommon", R.string.default_query_args);
		String hashArgsCommonList = getConfigValue(config,
				"hashArgsCommon", R.string.default_hash_args);

		final String[] queryArgsCommonSystemArray = split(queryArgsCommonSystemList);
		final String[] queryArgsCommonArray = split(queryArgsCommonList);
		final String[] hashArgsCommonArray = split(hashArgsCommonList);

		//Construct query string from common arguments
		StringBuilder queryStringBuilder = new StringBuilder();
		// Use system generated params, auto generated and not configurable
		Map<String, String> sysQueryArgs = getSysQueryArgs();
		// System values are matched only against the system whitelist. A system key left off that
		// list is never sent, because appendUnspecifiedArgs only walks inputParams.
		buildArgs(urlType, sysQueryArgs, queryArgsCommonSystemArray,
				queryStringBuilder);
		// getArgs returns null for a null urlType, and parseWhitelistedKeysValues reads null as no
		// args.
		String[] queryArgsArray = getArgs(ArgType.query, urlType, config);
		// Get the query args and hash args for each of the url types
		buildArgs(urlType, inputParams, queryArgsCommonArray, queryStringBuilder);
		buildArgs(urlType, inputParams, queryArgsArray, queryStringBuilder);

		StringBuilder hashBuilder = new StringBuilder();
		String[] hashArgsArray = getArgs(ArgType.hash, urlType, config);
		buildArgs(urlType, inputParams, hashArgsArray, hashBuilder);
		buildArgs(urlType, inputParams, hashArgsCommonArray, hashBuilder);

		// If they passed in any parameters not already in the querystring or hash,
		// add them anyway
		appendUnspecifiedArgs(inputParams, queryStringBuilder, hashBuilder);

		String url = constructUrl(domain, path, queryStringBuilder.toString(),
				hashBuilder.toString());
		SWATPrivateLog.i(LOG_TAG, context, "Final '" + urlType + "' URL: "
				+ url);
		return url;
	}

	/**
	 * Go through each of the args in the string array and then build the
	 * corresponding query string based on what has been passed in.
	 * @param urlType The type of url being generated
	 * @param inputParams All parameters that are available for the url
	 * @param paramKeys A whitelist of parameters to be included based upon their key.
	 * @param argumentsBuilder Append to this StringBuilder.  If there are already
	 * 							arguments, it will add an &
	 * @throws KindleStoreUrlGenerationException
	 */
	static void buildArgs(String urlType, Map<String, String> inputParams,
			String[] paramKeys, StringBuilder argumentsBuilder)
			throws KindleStoreUrlGenerationException {

		// The separator starts as "&" only when an earlier call already wrote to this builder, so
		// successive calls on one builder join correctly.
		String joinToken = "";
		if (argumentsBuilder.length() != 0) {
			joinToken = "&";
		}

		// Whitelist entry forms: "key" is required, "key=value" falls back to value when the key
		// is absent, and "key=" is optional and left out when absent. Input values win over
		// defaults. Example: entries {"a", "b=2", "c="} with input {a: "x y"} give "a=x+y&b=2".
		List<Entry<String, String>> whitelistParameters = parseWhitelistedKeysValues(paramKeys);
		for (Entry<String, String> entry : whitelistParameters) {
			String whitelistParameterKey = entry.getKey();
			String whitelistParameterDefaultValue = entry.getValue();
			try {
				// A key mapped to null counts as absent.
				if (inputParams.get(whitelistParameterKey) != null) {
					String inputParameterValue = inputParams
							.get(whitelistParameterKey);
					// Only the value is URL-encoded; the key is written exactly as it appears in
					// the whitelist.
					argumentsBuilder.append(joinToken).append(
							whitelistParameterKey).append("=").append(
							URLEncoder.encode(inputParameterValue, "UTF-8"));
					joinToken = "&";
				} else if (whitelistParameterDefaultValue != null) {
					if ( ! "".equals(whitelistParameterDefaultValue)) {
						argumentsBuilder.append(joinToken).append(
								whitelistParameterKey).append("=").append(
								URLEncoder.encode(whitelistParameterDefaultValue, "UTF-8"));
						joinToken = "&";
					} else {
						SWATLog.d(LOG_TAG, String.format(
								"arg %s was optional and not passed in, not including in url",
								whitelistParameterKey));
					}
				} else {
					throw new KindleStoreUrlGenerationException(String.format(
							"parameter '%s' was required and not passed in (using configVal:%s)",
							whitelistParameterKey, whitelistParameterDefaultValue));
				}
			} catch (UnsupportedEncodingException uee) {
				// Every Java platform must support UTF-8, so this handler only satisfies the
				// checked exception. A parameter that reaches it is left out of the URL.
				SWATLog.e(LOG_TAG, String.format(
								"Error url encoding parameter '%s' excluding from url ",
								whitelistParameterKey), uee);
			}
		}
	}

	//Scenario: the hash arg and query arg parameters have not specified some of the parameters
	// that were passed in.  These should still be included in the hash args, after the initial
	// set of parameters have been specified.
	static void appendUnspecifiedArgs(Map<String, String> inputParams,
			StringBuilder queryStringBuilder, StringBuilder hashBuilder) {

		// A key counts as present when "key=" already starts a parameter in either built string, so
		// such keys are not written again. Each string gets a leading "&" for that match.
		String queryString = "&" + (queryStringBuilder != null ? queryStringBuilder.toString()
				: "");
		String hashString = "&" + (hashBuilder != null ? hashBuilder.toString()
				: "");
		// Extra hash args follow the map's own iteration order, which is unordered for a HashMap.
		for (String key : inputParams.keySet()) {
			if (!queryString.contains("&" + key + "=") && !hashString.contains("&" + key + "=")) {
				String value = inputParams.get(key);
				// Unlike buildArgs, a null value here is skipped and only logged.
				if (value != null) {
					try {
						String connector = "";
						if (hashBuilder.length() != 0) {
							connector = "&";
						}
						hashBuilder.append(connector)
								.append(key).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));
						SWATLog.d(
								LOG_TAG,
								String.format(
										"Adding param: %s with value: %s, even though it's not specified in config; added to hash args",
										key, value));
					} catch (UnsupportedEncodingException uee) {
						SWATLog.e(LOG_TAG, String.format(
									"Error url encoding parameter '%s' excluding from url ",
									key), uee);
					}
				} else {
					SWATLog.d(LOG_TAG, String.format(
						"Ignoring unspecified param: %s, since it has a null value",
						key));
				}

			}
		}
	}

	/**
	 * Reads key from DynamicConfig, passing the resource string as the fallback, and logs the
	 * result at debug level.
	 */
	private String getConfigValue(DynamicConfig config, String key, int defaultResId) {
		String value = config.getValue(key, context.getString(defaultResId));
		SWATLog.d(LOG_TAG, String.format("config %s=%s", key, value));
		return value;
	}

	/**
	 * Entries are trimmed and blank ones dropped. String.split removes trailing empty strings, so
	 * "k=" gives default "". "k=a=b" keeps only "a" as the default.
	 */
	private static List<Entry<String, String>> parseWhitelistedKeysValues(String[] whitelistedKeysDefaultValues) {

		List<Entry<String, String>> whitelistedKeysValues = new ArrayList<Entry<String, String>>();
		if (whitelistedKeysDefaultValues != null) {
			for (String configRef : whitelistedKeysDefaultValues) {
				if (configRef != null) {
					configRef = configRef.trim();
					if (configRef.length() != 0) {
						String whitelistedKey = null;
						String defaultValue = null;
						//Does this key specify a default value? i.e. <configKey>=<defaultValue>
						if (configRef.contains("=")) {
							String[] split = configRef.split("=");
							whitelistedKey = split[0];
							if (split.length > 1) {
								defaultValue = split[1];
							} else {
								defaultValue = "";
							}
						} else {
							whitelistedKey = configRef;
							defaultValue = null;
						}
						whitelistedKeysValues.add(new AbstractMap.SimpleEntry<String, String>(whitelistedKey, defaultValue));
					}
				}
			}
		}
		return whitelistedKeysValues;
	}


	/**
	 * Get any system provided query argument. ie:eid, width, height etc.
	 *
	 * @return A configuration map of parameters to be merged.
	 * @throws KindleStoreUrlGenerationException
	 */
	private Map<String, String> getSysQueryArgs()
			throws KindleStoreUrlGenerationException {

		DeviceProperties deviceProperties;

		if (this.tokenDAO != null) {
			deviceProperties = new DeviceProperties(this.tokenDAO);
		}
		else {
			deviceProperties = new DeviceProperties();
		}


		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Map<String, String> queryParams = new HashMap<String, String>();

		// Width is always the larger side and height the smaller, so the values do not change with
		// rotation. Example: portrait 800x1280 metrics send w=1280 and h=800.
		int screenwidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		int screenheight = Math.min(metrics.widthPixels, metrics.heightPixels);

		if (screenwidth != metrics.widthPixels
				|| screenheight != metrics.heightPixels) {
			SWATLog.d(LOG_TAG,
					String.format(
							"screen size dimensions normalized to w:%d,h:%d",
							screenwidth, screenheight));
		}
		queryParams.put("w", Integer.toString(screenwidth));
		queryParams.put("h", Integer.toString(screenheight));
		// xdpi is a float truncated toward zero, so 213.6 is sent as 213.
		queryParams.put("dpi", Integer.toString((int) (metrics.xdpi)));
		queryParams.put("deviceType", deviceProperties.getDeviceType());
		queryParams.put("osv", Integer.toString(Build.VERSION.SDK_INT));
		// Only the output of DSNUtils.encryptDSN for the serial is put in the map.
		queryParams.put("eid", DSNUtils.encryptDSN(android.os.Build.SERIAL));
		queryParams.put("tag", deviceProperties.getAssociateTag());
		queryParams.put("linkCode", LINK_CODE);

		return queryParams;
	}

	/**
	 * Reads config key "<type>Args-<URLTYPE>", falling back to the resource
	 * "default_<type>_args_<URLTYPE>". Example: query with "bookstore" reads "queryArgs-BOOKSTORE"
	 * with default "default_query_args_BOOKSTORE".
	 */
	private String[] getArgs(ArgType type, String urlType, DynamicConfig config) {
		String[] urlArgArray = null;
		Resources resources = context.getResources();
		if (urlType != null) {
			String defaultStringResource = "default_" + type + "_args_" + urlType.toUpperCase(Locale.US);
			int defaultStringResourceId = resources.getIdentifier(
					defaultStringResource, "string", context.getPackageName());
			SWATLog.d(LOG_TAG, String.format(
							"resource id for resource.getIdentifier(%s, %s, %s) is %s",
							defaultStringResource, "string",
							context.getPackageName(), defaultStringResourceId));
			String defaultUrlArgsList = "";
			// getIdentifier returns 0 when no such resource exists. The empty default then means
			// no per-type args unless config supplies some.
			if (defaultStringResourceId > 0) {
				defaultUrlArgsList = context
						.getString(defaultStringResourceId);
			}
			String urlArgsList = config.getValue(type + "Args-"
					+ urlType.toUpperCase(Locale.US), defaultUrlArgsList);
			urlArgArray = split(urlArgsList);
		}
		return urlArgArray;
	}

	/**
	 * Construct the final url from it's parameters
	 *
	 * @param domain
	 * @param path
	 * @param queryString
	 * @param hash
	 * @return
	 */
	static String constructUrl(String domain, String path, String queryString, String hash) {
		// Domain loses trailing slashes, and path gets one leading slash and loses trailing '/'
		// and '?'. '?' and '#' are added only when missing, and empty parts are dropped. Example:
		// ("host/", "store/?", "a=1", "") gives "host/store?a=1". A path of "/" ends up empty. A
		// null domain or path returns null.
		if (domain != null && path != null) {
			domain = domain.trim();
			while (domain.endsWith("/")) {
				// Multiple '/' is definitely not allowed.
				domain = domain.substring(0, domain.length() - 1);
			}

			path = path.trim();
			if (!path.startsWith("/")) {
				path = "/" + path;
			}

			while (path.endsWith("/") || path.endsWith("?")) {
				path = path.substring(0, path.length() - 1);
			}

			if (queryString != null) {
				queryString = queryString.trim();
				if (queryString.length() > 0) {
					if (!queryString.startsWith("?")) {
						queryString = "?" + queryString;
					}
				} else {
					queryString = null;
				}
			}

			if (hash != null) {
				hash = hash.trim();
				if (hash.length() > 0) {
					if (!hash.startsWith("#")) {
						hash = "#" + hash;
					}
				} else {
					hash = null;
				}
			}

			return domain + path
					+ (queryString != null ? queryString : "")
					+ (hash != null ? hash : "");
		} else {
			return null;
		}
	}

	private String[] split(String list) {
		String[] array;
		// A null or blank list gives an empty array. Items keep their spaces;
		// parseWhitelistedKeysValues trims them.
		if (list == null || list.trim().length() == 0) {
			array = new String[] {};
		} else {

			array = list.split(",");
		}
		return array;
	}

	/**
	 * Extract a Map of Key-Value parameters from extras bundle. Also check for
	 * the deprecated Map object by key "params".
	 *
	 * @param extras
	 *            - Contains all the intent extra information.
	 * @param tag
	 *            - Log tag, also used for the metric on deprecated usage.
	 * @param paramKey
	 *            - Key of the Serializable Map holding the query parameters.
	 * @return - Returns a Map of key value pairs containing query parameters
	 *         used for KindleStore Service.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getParametersFromExtras(
		Bundle extras, String tag, final String paramKey) {

		// The map under paramKey is used first, then the deprecated "params" map, otherwise an
		// empty map. Every String, Number or Boolean extra is then copied in, replacing any map
		// entry with the same key. Example: map {q: "a"} plus extras q="b" and n=3 gives {q: "b",
		// n: "3"}.
		Map<String, String> queryParams;

		if (extras == null) {
			queryParams = new HashMap<String, String>();
		}
		else {
			// There are two sources from which we extract query parameters
			// 1. Parameters passed in through a Serializable Map object
			// associated with paramKey, or else with the deprecated key "params"
			// 2. Extra params passed in as normal string values in Bundle
			if (extras.getSerializable(paramKey) instanceof Map) {
				queryParams = (Map<String, String>) extras.getSerializable(paramKey);
			}
			// deprecated support,
			else if( extras.getSerializable( "params" ) instanceof Map ) {
				// Each use of the deprecated key is counted under tag with
				// METRIC_UNSUPPORTED_PARAMS_KEY.
				WebAppMetrics.getInstance().incrementMetricCounter(
						Log.WARN, tag, METRIC_UNSUPPORTED_PARAMS_KEY );
				queryParams = (Map<String, String>) extras.getSerializable( "params" );
			}
			else {
				queryParams = new HashMap<String, String>();
				SWATLog.w( tag, "Query Parameters is not in a Map object");
			}

			for (String key : extras.keySet()) {
				Object valueObject = extras.get(key);
				if (valueObject != null) {
					String value = null;
					//If the value is not a string or a number or a boolean, then we can ignore it
					if (valueObject instanceof String || valueObject instanceof Number
						|| valueObject instanceof Boolean) {
						value = String.valueOf(valueObject);
					}

						if (value != null) {
							if (queryParams.containsKey(key)) {
								SWATLog.w(
										tag,
										String.format(
												"Map param '%s' with value '%s' overridden with bundle value '%s'",
												key, queryParams.get(key), value));
							}
							// "extras" override "params".
							queryParams.put(key, value);
						}
				}
			}
		}
		return queryParams;
	}
}
