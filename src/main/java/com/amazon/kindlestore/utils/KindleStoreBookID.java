/*
 * Store-side book identifier of ASIN plus a type code, built by Jackson from "asin" and "type"
 * properties. It can be compared with another KindleStoreBookID or with a CMSBookID; for the
 * latter, the type code is first mapped to the numeric reader book type that CMSBookID carries.
 */
package com.amazon.kindlestore.utils;

import com.amazon.webapp.SWATLog;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class KindleStoreBookID {

    private static final String LOG_TAG = "SWAT-BookID";

    /**
     * Maps store type codes to the reader book type strings held by CMSBookID.getType().
     */
    private static final Map<String, String> BookTypes;

    private final String asin;

    private final String type;

    static {
        BookTypes = new HashMap<String, String>();
        BookTypes.put("EBOK", "0");
        BookTypes.put("EBSP", "1");
        BookTypes.put("MAGZ", "2");
        BookTypes.put("NWPR", "3");
        BookTypes.put("FEED", "4");
    }

    public KindleStoreBookID(@JsonProperty("asin") final String asin, @JsonProperty("type") final String type) {
        this.asin = asin;
        this.type = type;
    }

    /**
     * Overloads, not overrides, Object.equals. For example, type "MAGZ" maps to "2", so it matches
     * a CMSBookID with the same ASIN and type "2"; an unmapped type is logged and never matches.
     */
    public boolean equals(final CMSBookID bookId) {
        boolean result = false;
        if (BookTypes.containsKey(this.type)) {
            result = this.asin.equals(bookId.getAsin()) && BookTypes.get(this.type).equals(bookId.getType());
        }
        else {
            SWATLog.e(LOG_TAG, "Unknown type : " + this.type);
        }
        return result;
    }

    public boolean equals(final KindleStoreBookID bookId) {
        return this.asin.equals(bookId.getAsin()) && this.type.equals(bookId.getType());
    }

    public String getAsin() {
        return this.asin;
    }

    public String getType() {
        return this.type;
    }

}
