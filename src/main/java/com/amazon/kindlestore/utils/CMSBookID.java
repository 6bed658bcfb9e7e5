package com.amazon.kindlestore.utils;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.kindlestore.utils.exception.MalformedBookIdException;
import com.amazon.webapp.SWATLog;

import java.util.StringTokenizer;

import javax.annotation.CheckForNull;

/**
 * Holds the ASIN, the raw type token and the storefront context string parsed from a CMS book id.
 */
public class CMSBookID {

    /**
     * Keys used for CMSBookID
     */

    private static final String LOG_TAG = "SWAT-CMSBookID";

    private static final String BOOK_START = "AMZNID0";

    private static final String MLT_START = "mlt";

    private final String asin;

    private final String type;

    private final String storefrontContext;

    /**
     * @param asin ASIN portion of this CMSBookID.
     * @param storefrontContext storefront context value of this CMSBookID.
     * @param type type portion of this CMSBookID.
     */
    public CMSBookID(final String asin, final String storefrontContext, final String type) {
        this.asin = asin;
        this.storefrontContext = storefrontContext;
        this.type = type;
    }

    public String getAsin() {
        return asin;
    }

    public String getType() {
        return type;
    }

    public String getStorefrontContext() {
        return storefrontContext;
    }

    /**
     * Parses a CMS book ID and returns a CMSBookID object with the corresponding ASIN and type.
     *
     * @param string  the book ID as a string
     * @return the equivalent CMSBookID object, or <code>null</code> if the book ID has too few parts.
     * @throws MalformedBookIdException if an improperly formatted book ID is entered.
     */
    @CheckForNull
    public static CMSBookID parseReaderBookIDForAsin(final String string) throws MalformedBookIdException {

        CMSBookID result = null;

        // Null, empty and whitespace-only ids are rejected rather than returning null.
        if (string == null || string.trim().length() == 0) {
            throw new MalformedBookIdException(string);
        }
        else if (string.startsWith(BOOK_START)) {

            // reader book ID: AMZNID0/<asin>/<numeric reader book type>
            StringTokenizer st = new StringTokenizer(string, "/");

            // With fewer than three tokens the method returns null without throwing.
            if (st.countTokens() >= 3) {
                // consume AMZNID0
                st.nextElement();

                String asin = (String) st.nextElement();
                String type = (String) st.nextElement();

                // A non-numeric type throws NumberFormatException, which is not caught here and
                // reaches the caller.
                int i = Integer.parseInt(type);

                try {
                    StorefrontContext context = StorefrontContext.fromReaderBookType(i);
                    SWATLog.d(LOG_TAG, String.format("StorefrontContext:%s from reader booktype:%d", context, i));
                    // The type keeps its original text, e.g. "0", which KindleStoreBookID compares
                    // against.
                    result = new CMSBookID(asin, context.getValue(), type);
                }
                catch (KindleStoreUrlGenerationException e) {
                    SWATLog.e(LOG_TAG, "Error generating bookID", e);
                    // An unmapped type is reported as a malformed id, not as a URL generation
                    // error.
                    throw new MalformedBookIdException(string);
                }
            }

        }
        else if (string.startsWith(MLT_START)) {

            // MLT book ID: mlt/<token>/<asin>/<mlt book type>
            StringTokenizer st = new StringTokenizer(string, "/");

            // With fewer than four tokens the method returns null without throwing.
            if (st.countTokens() >= 4) {

                // consume the two leading tokens
                st.nextElement();
                st.nextElement();

                String asin = (String) st.nextElement();
                String type = (String) st.nextElement();

                try {
                    // Unlike the reader branch, the type is passed on as a string and never parsed
                    // as a number.
                    StorefrontContext context = StorefrontContext.fromMltBookType(type);
                    SWATLog.d(LOG_TAG, String.format("StorefrontContext:%s from mlt booktype:%s", context, type));
                    result = new CMSBookID(asin, context.getValue(), type);
                }
                catch (KindleStoreUrlGenerationException e) {
                    SWATLog.e(LOG_TAG, "Error generating bookID", e);
                    throw new MalformedBookIdException(string);
                }
            }
        }
        else {
            throw new MalformedBookIdException(string);

        }

        return result;
    }
}
