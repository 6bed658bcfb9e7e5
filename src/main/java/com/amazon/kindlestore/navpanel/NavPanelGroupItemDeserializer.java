/*
 * Reads a nav panel item from a JSON object, taking only title, id, uri and imgUri and ignoring
 * any other field.
 */
package com.amazon.kindlestore.navpanel;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class NavPanelGroupItemDeserializer extends JsonDeserializer<NavPanelGroupItem> {

    @Override
    public NavPanelGroupItem deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        String title = null;
        String id = null;
        Uri uri = null;
        Uri imgUri = null;
        
        JsonNode json = jp.readValueAsTree();
        JsonNode node;

        // Each field is optional and stays null when absent, but a present field that is not a
        // string, including JSON null, fails the whole read with IOException.
        node = json.get("title");
        if (node != null) {
			if (node.isTextual()) {
				title = node.textValue();
			} else {
				throw new IOException("Title is not a string as expected.");
			}
        }

        node = json.get("id");
        if (node != null) {
			if (node.isTextual()) {
				id = node.textValue();
			} else {
				throw new IOException("Id is not a string as expected.");
			}
        }

        node = json.get("uri");
        if (node != null) {
			if (node.isTextual()) {
				String s = node.textValue();
				// Unlike imgUri, a present uri must be non-empty, because a non-null uri is what
				// marks the item as external.
				if ((s == null) || (s.length() == 0)) {
					throw new IOException("Uri element defined but null/empty");
				}
				uri = Uri.parse(s);				
			} else {
				throw new IOException("Uri is not a string as expected.");
			}
        }
        
        if (json.get("imgUri") != null) {
        	if (!json.get("imgUri").isTextual()) {
        		throw new IOException("ImgUri is not a string as expected.");
        	}
        	// An empty imgUri string is accepted; it parses to an empty Uri, which the serializer
        	// later leaves out.
        	imgUri = Uri.parse(json.get("imgUri").textValue());
        }

        return new NavPanelGroupItem(title, id, uri, imgUri);
    }

}
