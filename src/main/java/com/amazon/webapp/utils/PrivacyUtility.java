package com.amazon.webapp.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.R;

/**
 * Collection of methods for removing device, user or other privacy/security-sensitive data
 * from strings.
 */
public class PrivacyUtility {

    /**
     * Scrubs sensitive data out of any URLs inside the string, and returns the scrubbed String
     * 
     * @param context the context needed to munge the resource params 
     * @param unscrubbedData any String that may contain a bunch of analytics data
     * @param scrubbingLevel log level; only used in debug builds
     * 
     * @return the same String, but with any URL data scrubbed of sensitive information.  If there are no URLs,
     * will return the exact same string.
     */
    public static String scrubSensitiveURLData(Context context, String unscrubbedData, int scrubbingLevel) {
        String[] params;
        // Release builds always use the standard list. The debug list applies only in debug builds
        // at DEBUG level, and any other level falls back to the standard list.
        if (!BuildConfig.DEBUG) {
            scrubbingLevel = Log.INFO;
        }
        switch(scrubbingLevel) {
            case Log.DEBUG:
                params = context.getResources().getStringArray(R.array.sensitiveURLParamsDebug);
                break;
            default:
                params = context.getResources().getStringArray(R.array.sensitiveURLParams);
                break;
        }

        return scrubSensitiveURLData(unscrubbedData, params);
    }

    /**
     * Scrubs sensitive data out of any URLs in the string, and returns the scrubbed String
     * 
     * @param unscrubbedData any String that may contain a bunch of analytics data
     * @param scrubbedParamData entries of the form "name" or "regex|name"; if a regex is given,
     *   the param is only scrubbed when the whole string matches it.
     *
     * @return the same String, but with any URL data scrubbed of sensitive information.  If there are no URLs,
     * will return the exact same string.
     */
    public static String scrubSensitiveURLData(String unscrubbedData, String[] scrubbedParamData) {
        // Null or blank input is returned as given.
        String scrubbedData = unscrubbedData;

        //skip null or whitespace-only input
        if ((unscrubbedData != null) && (unscrubbedData.trim().length() > 0)) {
            //for each param in our list
            for (String paramList : scrubbedParamData) {

                //optional regex that the whole string must match for the param to be scrubbed.
                //Configured in string array resources.
                String[] vals = paramList.split("\\|");
                // For entries with more than one "|", only the first two parts are used: the
                // regex, then the name.
                if (vals.length > 0) {
                    String val;
                    if (vals.length == 1) {
                        val = vals[0];
                    } else {
                        val = vals[1];
                    }
                    String matcher = (vals.length > 1) ? vals[0] : null;
                    // matches() must cover the whole input, so the regex filters on the entire
                    // string rather than searching within it.
                    if ((matcher == null) || (scrubbedData.matches(matcher))) {
                        //scrub!  look for ("&" | "&amp;" | "?" | "#") + val + "=" + value up to the next "&" or "#"
                        //and replace that with (val=***)
                        String regex = "(?i)(&amp;|&|\\?|#)" + val +"\\s*=\\s*([^&#]+)";
                        String repl = "$1"+val+"=***";
                        // The name is matched case-insensitively after "&amp;", "&", "?" or "#",
                        // and the value runs to the next "&" or "#". Example: with "token",
                        // "a?token=abc&b=1" becomes "a?token=***&b=1". Names act as regex
                        // fragments, so any regex characters in them are pattern syntax.
                        scrubbedData = scrubbedData.replaceAll(regex, repl);

                    }
                }
            }
        }
            return scrubbedData;
    }


    /**
     * Scrubs sensitive data out of any js artifacts inside the string, and returns the scrubbed String
     * 
     * @param context the context needed to munge the resource params 
     * @param unscrubbedData any String that may contain a bunch of analytics data
     * @param scrubbingLevel log level; only used in debug builds
     * 
     * @return the same String, but with any sensitive values scrubbed.
     */
    public static String scrubSensitiveJSObjectDump(Context context, String unscrubbedData, int scrubbingLevel) {
        String[] params;
        if (!BuildConfig.DEBUG) {
            scrubbingLevel = Log.INFO;
        }
        switch(scrubbingLevel) {
            case Log.DEBUG:
                params = context.getResources().getStringArray(R.array.sensitiveJSKeywordsDebug);
                break;
            default:
                params = context.getResources().getStringArray(R.array.sensitiveJSKeywords);
                break;
        }

        return scrubSensitiveJSObjectDump(unscrubbedData, params);
    }
    
    /**
     * Scrubs sensitive data out of JS Objects
     * 
     * @param unscrubbedData any String that may contain a bunch of analytics data
     * @param scrubbedParamData the keys whose values are to be scrubbed
     *
     * @return the same String, but with the values of the given keys scrubbed.
     */
    public static String scrubSensitiveJSObjectDump(String unscrubbedData, String[] scrubbedParamData) {
        String scrubbedData = unscrubbedData;

        if ((unscrubbedData != null) && (unscrubbedData.trim().length() > 0)) {
            for (String param : scrubbedParamData) {
                // The key may be quoted or bare and is followed by ":" or "=". The value runs to
                // the next "," or "}", and unlike the URL scrubber the match is case-sensitive.
                // Example: with "pw", {"pw":"abc","n":1} becomes {"pw":***,"n":1}.
                String regex = "\"?" + param + "\"?\\s*(:|=)\\s*\"?([^,}]+)\"?";
                String repl = "\"" + param + "\"$1***";
                scrubbedData = scrubbedData.replaceAll(regex, repl);
            }
        }
        
        return scrubbedData;
    }


    /**
     * Scrubs sensitive data out of an Intent, serialized as a URI string.
     * 
     * @param context the context needed to munge the resource params 
     * @param intent the actual Intent object that may contain a bunch of sensitive data
     * @param scrubbingLevel log level; only used in debug builds
     * 
     * @return the Intent URI with any sensitive values scrubbed.
     */
    public static String scrubSensitiveIntent(Context context, Intent unscrubbedData, int scrubbingLevel) {
        String[] params;
        if (!BuildConfig.DEBUG) {
            scrubbingLevel = Log.INFO;
        }
        switch(scrubbingLevel) {
            case Log.DEBUG:
                params = context.getResources().getStringArray(R.array.sensitiveIntentParamsDebug);
                break;
            default:
                params = context.getResources().getStringArray(R.array.sensitiveIntentParams);
                break;
        }

        // The Intent is serialized in intent: URI form, where each part ends at ";".
        return scrubSensitiveIntent(unscrubbedData.toUri(Intent.URI_INTENT_SCHEME), params);
    }

    /**
     * Scrubs sensitive data out of Intent
     * 
     * @param unscrubbedData any String that may contain a bunch of analytics data
     * @param scrubbedParamData the names whose values are to be scrubbed
     *
     * @return the same String, but with the values of the given names scrubbed.
     */
    public static String scrubSensitiveIntent(String unscrubbedData, String[] scrubbedParamData) {
        String scrubbedData = unscrubbedData;
     
        if ((unscrubbedData != null) && (unscrubbedData.trim().length() > 0)) {
            for (String param : scrubbedParamData) {
                // Replaces everything after "name=" up to the next ";". Example: with "S.x",
                // "#Intent;S.x=abc;end" becomes "#Intent;S.x=***;end".
                String regex = "(" + param +")=([^;])+";
                String repl = "$1=***";
                scrubbedData = scrubbedData.replaceAll(regex, repl);
            }
        }
        
        return scrubbedData;
    }
}
