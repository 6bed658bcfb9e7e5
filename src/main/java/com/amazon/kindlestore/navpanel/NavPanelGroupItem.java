/*
 * Immutable model of one nav panel entry, read and written by its custom deserializer and
 * serializer.
 */
package com.amazon.kindlestore.navpanel;

import android.net.Uri;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonDeserialize(using = NavPanelGroupItemDeserializer.class)
@JsonSerialize(using = NavPanelGroupItemSerializer.class)
public class NavPanelGroupItem {

    private final String title;
    private final String id;
    private final Uri uri;
    private final Uri imgUri;
 
    public NavPanelGroupItem(String title, String id, Uri uri, Uri imgUri) {
        this.title = title;
        this.id = id;
        this.uri = uri;
        this.imgUri = imgUri;
    }

    /**
     * An item is external exactly when a link URI was given; callers must ask here, since getUri
     * never returns null.
     */
    public boolean itemIsExternal() {
    	return (uri != null);
    }
    
    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    /**
     * Uri.EMPTY stands in for a missing value and prints as an empty string, which is how the
     * serializer knows to omit the field.
     */
    public Uri getUri() {
        return (uri == null) ? Uri.EMPTY : uri;
    }

    public Uri getImgUri() {
        return (imgUri == null) ? Uri.EMPTY : imgUri;
    }
    
    @Override
    public String toString() {
    	return String.format("%s [%s]", title, id);
    }
}
