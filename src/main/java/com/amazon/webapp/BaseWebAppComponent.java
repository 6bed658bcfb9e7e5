package com.amazon.webapp;

import android.content.Intent;

import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.JacksonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

/**
 * A native component exposed to JavaScript under getJavascriptInterfaceName(). The activity is
 * only available after setActivity has been called.
 */
public abstract class BaseWebAppComponent {
	
    /**
     * Shared by both JSON helpers. It is counted under the caller's log tag.
     */
    private static final String METRIC_JSON_MARSHAL_FAIL = "JsonSingleStringMarshalFailed";
	/**
	 * A reference back to the Activity that instantiated the component for web app APIs.
	 */
	protected BaseWebAppActivity activity;
	
	
	/**
	 * Gets a list of method names in this @JavascriptInterface.
	 * 
	 * @return A list of method names in this JavascriptInterface.
	 */
	public abstract List<String> getJavascriptInterfaceMethods();
	
	/**
	 * Gets the name that this component would be referenced by within javascript.
	 * 
	 * @return A unique name for the component within our JS layer.
	 */
	public abstract String getJavascriptInterfaceName();
	
	/**
	 * Sets the activity reference for this Javascript component.
	 * 
	 * @param activity A reference to the activity for this web app.
	 */
	public void setActivity(BaseWebAppActivity activity) {
	    this.activity = activity;
	}
	
	/**
     * Callback for handling the result resultCode and data that occurred associated with a request
     * via the component.
     * @param resultCode The result code bound to the request by the component processing the
     *        request.
     * @param data The data bound to the request by the component processing the request.
     */
    public abstract void handleResult(int resultCode, Intent data);
	
	/**
	 * Gets an object representing JSON data.
	 * <p>
	 * Returns null without parsing when clazz or contents is null, when contents is empty, or when
	 * it is "{}" after removing whitespace, e.g. " { } ". Only JsonSyntaxException is caught.
	 * 
	 * @param contents The JSON-encoded string.
	 * @param clazz The type to convert the data to.
	 * @param logTag The class log tag.
	 * 
	 * @return An object of the given type constructed from the JSON string. If the given type
     *         doesn't match the JSON data, null is returned.
	 */
	@Deprecated
	protected static <T> T tryFromJsonWithGson(final String contents, final Class<T> clazz,
            final String logTag) {
        T output = null;
        if (clazz != null && contents != null && !contents.isEmpty()
                && !contents.replaceAll("\\s", "").equals("{}")) {
            try {
                output = new Gson().fromJson(contents, clazz);
            } catch (JsonSyntaxException e) {
                SWATLog.w(logTag, "Couldn't marshal JSON-string into type "
                        + clazz.getCanonicalName() + ".", e);
                final WebAppMetrics metrics = WebAppMetrics.getInstance();
                metrics.incrementMetricCounter(logTag, METRIC_JSON_MARSHAL_FAIL);
            }
        }
        return output;
    }
	
	/**
	 * Gets an object representing JSON data, parsed with Jackson.
	 * 
	 * @param contents The JSON-encoded string.
	 * @param clazz The type to convert the data to.
	 * @param logTag The class log tag.
	 * 
	 * @return An object of the given type constructed from the JSON string. If the given type
     *         doesn't match the JSON data, null is returned.
	 */
	protected static <T> T tryFromJson(final String contents, final Class<T> clazz,
	        final String logTag) {
	    T output = null;
	    // Same early-null rules as the Gson variant. Here only IOException is caught and counted.
	    if (clazz != null && contents != null && !contents.isEmpty()
                && !contents.replaceAll("\\s", "").equals("{}")) {
            try {
                output = JacksonUtil.readValue(contents, clazz);
            } catch (IOException e) {
                SWATLog.w(logTag, "Couldn't marshal JSON-string into type "
                        + clazz.getCanonicalName() + ".", e);
                final WebAppMetrics metrics = WebAppMetrics.getInstance();
                metrics.incrementMetricCounter(logTag, METRIC_JSON_MARSHAL_FAIL);
            }
        }
        return output;
	}
	
	/**
	 * For example, ("HeaderActionBar", "title", "Books") gives: Setting HeaderActionBar title to
	 * "Books". A null value is written as null, without quotes.
	 */
	protected static String buildComponentSetterDebugString(String component, String tag, String infoString) {
	    StringBuilder debugString = new StringBuilder();
	    debugString.append("Setting ").append(component).append(" ").append(tag)
	    .append(" to ");
	    if (infoString == null) {
	        debugString.append("null");
	    } 
	    else {
	        debugString.append("\"").append(infoString).append("\"");
	    }
	    return debugString.toString();
	}
	
    /**
     * The match is case-sensitive and must be the exact constant name. Unknown names give null.
     * Enum.valueOf throws NullPointerException for a null value, which is not caught here.
     */
    protected static <T extends Enum<T>> T tryAssignEnum(Class<T> enumClass, String value) {
        T result = null;

        try {
            result = Enum.valueOf(enumClass, value);
        } catch (IllegalArgumentException e) { ; }

        return result;
    }
}
