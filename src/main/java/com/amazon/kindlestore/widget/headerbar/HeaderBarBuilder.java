/*
 * Turns refinement JSON into model objects for categories, sort options and filters. Each
 * buildVersioned* method deserializes the whole string into a VersionedRefinements wrapper through
 * JacksonUtil, using a fixed type token. Each build* method then picks one version from that
 * wrapper. A failed deserialization is logged and yields null, and the version lookup is then
 * skipped, so callers get null rather than an IOException.
 */
package com.amazon.kindlestore.widget.headerbar;

import com.amazon.kindlestore.widget.headerbar.model.Categories;
import com.amazon.kindlestore.widget.headerbar.model.Filters;
import com.amazon.kindlestore.widget.headerbar.model.SortOptions;
import com.amazon.kindlestore.widget.headerbar.model.VersionedRefinements;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;

public class HeaderBarBuilder {
    private static final String LOG_TAG = "SWAT-HeaderBarBuilder";

    /**
     * Anonymous TypeReference subclasses keep the generic type argument available at runtime for
     * the nested model. The fields are declared with the raw type, so the readValue results below
     * are cast back to the parameterized wrapper.
     */
    private static final TypeReference VERSIONED_CATEGORIES_TYPEREF = new TypeReference<VersionedRefinements<Categories>>() {
    };

    private static final TypeReference VERSIONED_SORTOPTIONS_TYPEREF = new TypeReference<VersionedRefinements<SortOptions>>() {
    };

    private static final TypeReference VERSIONED_FILTERS_TYPEREF = new TypeReference<VersionedRefinements<Filters>>() {
    };

    public static VersionedRefinements<Categories> buildVersionedCategories(String json) {
        VersionedRefinements<Categories> versionedCategories = null;
        try {
            // Only IOException is caught here; any other exception thrown by readValue propagates
            // to the caller.
            versionedCategories = (VersionedRefinements<Categories>) JacksonUtil.readValue(json,
                    VERSIONED_CATEGORIES_TYPEREF);
        } catch (IOException ioe) {
            SWATLog.e(LOG_TAG, "Cannot deserialize refinement categories.", ioe);
        }
        return versionedCategories;
    }

    public static Categories buildCategories(String json, int version) {
        VersionedRefinements<Categories> versionedCategories = buildVersionedCategories(json);
        Categories categories = null;
        if (versionedCategories != null) {
            // The requested version is chosen only after the whole document has parsed; the sort
            // and filter builders below follow the same two steps.
            categories = versionedCategories.getVersion(version);
        }
        return categories;
    }

    public static VersionedRefinements<SortOptions> buildVersionedSortOptions(String json) {
        VersionedRefinements<SortOptions> versionedSortOptions = null;
        try {
            versionedSortOptions = (VersionedRefinements<SortOptions>) JacksonUtil.readValue(json,
                    VERSIONED_SORTOPTIONS_TYPEREF);
        } catch (IOException ioe) {
            SWATLog.e(LOG_TAG, "Cannot deserialize refinement sort options.", ioe);
        }
        return versionedSortOptions;
    }

    /**
     * Same shape as buildCategories: a null wrapper from a failed parse passes through as a null
     * SortOptions.
     */
    public static SortOptions buildSortOptions(String json, int version) {
        VersionedRefinements<SortOptions> versionedSortOptions = buildVersionedSortOptions(json);
        SortOptions sortOptions = null;
        if (versionedSortOptions != null) {
            sortOptions = versionedSortOptions.getVersion(version);
        }
        return sortOptions;
    }

    public static VersionedRefinements<Filters> buildVersionedFilters(String json) {
        VersionedRefinements<Filters> versionedFilters = null;
        try {
            versionedFilters = (VersionedRefinements<Filters>) JacksonUtil.readValue(json,
                    VERSIONED_FILTERS_TYPEREF);
        } catch (IOException ioe) {
            SWATLog.e(LOG_TAG, "Cannot deserialize refinement filters.", ioe);
        }
        return versionedFilters;
    }

    public static Filters buildFilters(String json, int version) {
        VersionedRefinements<Filters> versionedFilters = buildVersionedFilters(json);
        Filters filters = null;
        if (versionedFilters != null) {
            filters = versionedFilters.getVersion(version);
        }
        return filters;
    }
}
