/*
 * Finds an attribute value with one case-insensitive regex over the raw text, accepting double- or
 * single-quoted values but not unquoted ones.
 */
package com.amazon.webapp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads attribute values out of markup without parsing it.
 */
public class XMLRegexMatcher {

    /**
     * @return the value of the first attribute named attr in html, or null if there is none
     */
    public static String getAttribute(String attr, String html) {
        if (attr == null || html == null) {
            return null;
        }
        // The leading \s needs whitespace before the name, so "id" does not match inside
        // "data-id", and quote makes the name literal; for "src" in " src='a.png'" group 2 holds
        // a.png.
        Matcher m = Pattern.compile("\\s" + Pattern.quote(attr) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')",
                Pattern.CASE_INSENSITIVE).matcher(html);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1) : m.group(2);
    }
}
