package com.amazon.webapp.utils;

import android.net.Uri;

import com.amazon.webapp.SWATLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;

/**
 * Utility methods related to URLs.
 */
public class AmazonURLUtility {
    
    private static final String LOG_TAG = "SWAT-UrlUtil";
    
    /** Returned by searching methods in this class if not found. */
    public static final int NOT_FOUND = -1;

    // URL formats that contain other URL params, grab the URL ignoring appended parameters
    private static final String[] REDIRECT_PATTERN = new String[] {
        "redirect.html.*location=([^&]+)",
        "retail-website-interstitial.html.*url=([^&]+)",
    };

    /**
     * Compiled once, in REDIRECT_PATTERN order; extractRedirectURL returns the result of the first
     * pattern whose capture decodes to non-blank text.
     */
    private static final Pattern[] COMPILED_REDIRECT_PATTERNS = new Pattern[REDIRECT_PATTERN.length];
    static {
        for (int i = 0; i < COMPILED_REDIRECT_PATTERNS.length; i++) {
            COMPILED_REDIRECT_PATTERNS[i] = Pattern.compile(REDIRECT_PATTERN[i]);
        }
    }

    // Match on second-level domains as well, e.g. the ".co.uk" part of "blah.co.uk"
    private static final Pattern TLD_PATTERN = Pattern.compile("\\.([A-Za-z]{2,4}(?:\\.[A-Za-z]{2,4})*)$");

    public static final String DP_INTENT = "action=detail";
    public static final String SEARCH_INTENT = "destination=SEARCH";

    /**
     * Pulls the redirect URL out of a redirect or interstitial URL, i.e. the decoded
     * value of its "location" or "url" parameter.
     * 
     * @param url the url to work off.
     * @return the url found from the url param. returns null, if there is no url param.
     */
    @CheckForNull
    public static String extractRedirectURL(String url) {
        if (url != null) {

            for (int i = 0; i < COMPILED_REDIRECT_PATTERNS.length; i++) {
                Matcher m = COMPILED_REDIRECT_PATTERNS[i].matcher(url);
                // find matches anywhere in the url, and [^&]+ stops the capture at the next '&',
                // so any parameters that follow it in the outer url are not included.
                if (m.find()) {
                    String s = m.group(1);
                    if (s != null) {
                        try {
                            String decoded = URLDecoder.decode(s, "UTF-8");
                            if (decoded != null && decoded.trim().length() > 0) {
                                return decoded;
                            }
                        } catch (UnsupportedEncodingException e) {
                            SWATLog.d(LOG_TAG, "Error decoding redirect url: " + e);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Given a URL, change to https protocol regardless of what it was before, return as string.
     * 
     * @param url string of url to manipulate
     * @return string of new https url
     */
    @CheckForNull
    public static String forceHttpsURL(String url) {

        // if it failed (such as not being a url to start with)
        // return a null.
        if (url == null) {
            return null;
        } else {
            String s = url.replaceFirst("\\Ahttp://", "https://");
            SWATLog.d(LOG_TAG, String.format("forceHttpsURL: %s => %s", url, s));
            return s;
        }
    }

    /**
     * Takes in a URL and reorders the parameters in that url in alphabetical order
     * 
     * @param url to re-order
     * @return a String of the re-ordered URL
     */
    public static String reorderParamsAlphabetically(String url) {
        // If there are no parameters to reorder, exit quickly
        if (null == url) {
            return null;
        }
        if (-1 == url.indexOf("?")) {
            return url;
        }

        // The result is rebuilt from the scheme, authority, path and sorted query only; a fragment
        // is not carried over.
        Uri uri = Uri.parse(url);

        Uri.Builder alphabeticallyOrderedUrl = new Uri.Builder();

        alphabeticallyOrderedUrl.encodedAuthority(uri.getEncodedAuthority());
        alphabeticallyOrderedUrl.path(uri.getPath());
        alphabeticallyOrderedUrl.scheme(uri.getScheme());

        // get all of the query parameters and sort them based on param name
        Set<String> paramNamesSet = uri.getQueryParameterNames();
        // Each name appears once and getQueryParameter returns its first value, so ?b=2&a=1&b=3
        // becomes ?a=1&b=2. The sort uses String order, so uppercase names come before lowercase
        // ones.
        String[] paramNames = paramNamesSet.toArray(new String[paramNamesSet.size()]);
        Arrays.sort(paramNames);

        for (int i = 0; i < paramNames.length; i++) {
            String paramName = paramNames[i];
            alphabeticallyOrderedUrl.appendQueryParameter(paramName,
                    uri.getQueryParameter(paramName));
        }
        return alphabeticallyOrderedUrl.build().toString();
    }

    /**
     * Takes in a URL and extracts the top level domain from the host. e.g. {@code de,
     * ca, com.au}.
     *
     * @param url to strip the top level domain out of
     * @return the top level domain, or null if none found in the URL or the URL is null
     */
    public @CheckForNull static String extractTopLevelDomain(String url) {
        String tld = null;  // return value

        String host = extractHost(url);
        if (host != null) {
            Matcher m = TLD_PATTERN.matcher(host);
            if (m.find()) {
                tld = m.group(1);
            }
        }

        return tld;
    }

  /**
   * Takes in a URL and extracts the host from the URL.
   *
   * @param url to strip the host out of
   * @return the host, or null if none found in the URL or the URL is null
   */
  public @CheckForNull static String extractHost(String url) {
      String host = null; // return value

      if (url != null) {
          Uri uri = Uri.parse(url);

          // Uri.parse does no validation; input without an authority, such as a bare path, yields
          // a null host.
          host = uri.getHost();
      }
      return host;
  }

  public static boolean isOpenToDetailPageIntentUrl(final String openIntentURL) {
      // Plain substring check anywhere in the url; a null argument throws NullPointerException.
      return openIntentURL.contains(DP_INTENT);
  }
  
  public static boolean isOpenToSearchPageIntentUrl(final String openIntentURL) {
      return openIntentURL.contains(SEARCH_INTENT);
  }
  
  /**
   * Converts the passed relative path into an absolute path based on the baseUrl.
   * @param baseUrl - Base url
   * @param relativePath - path relative to the baseUrl
   * @return - The absolute path
   */
  public static String convertToAbsolute(String baseUrl, String relativePath) {
      String resolvedUrl = relativePath;
      try {
          if (baseUrl != null) {
              URI base = new URL(baseUrl).toURI();
              if(base!=null && !"".equals(base)) {
                  URI inputUri = base.resolve(relativePath);
                  resolvedUrl = inputUri.toString();
              } 
          }
      } catch (MalformedURLException e) {
          SWATLog.e(LOG_TAG, "Couldn't parse url", e);
      } catch (URISyntaxException e) {
          SWATLog.e(LOG_TAG, "Couldn't parse url", e);
      }
      return resolvedUrl;
  }
}
