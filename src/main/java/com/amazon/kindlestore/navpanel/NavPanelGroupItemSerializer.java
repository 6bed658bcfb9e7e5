/*
 * Writes a nav panel item as a JSON object using the field names its deserializer reads.
 */
package com.amazon.kindlestore.navpanel;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class NavPanelGroupItemSerializer extends JsonSerializer<NavPanelGroupItem> {

	private static final String FIELD_TITLE = "title";
	private static final String FIELD_ID = "id";
	private static final String FIELD_URI = "uri";
	private static final String FIELD_IMG_URI = "imgUri";

	public NavPanelGroupItemSerializer() {
		super();
	}

	@Override
	public void serialize(NavPanelGroupItem item, JsonGenerator jgen,
			SerializerProvider provider) throws IOException {

		jgen.writeStartObject();

		// Title and id are always written, even when null.
		jgen.writeStringField(FIELD_TITLE, item.getTitle());
		jgen.writeStringField(FIELD_ID, item.getId());

		// getUri returns Uri.EMPTY rather than null for a missing link, so the empty-string check
		// is what skips it; for example, an item built with a null uri produces no uri field.
		Uri uri = item.getUri();
		if ((uri != null) && (!"".equals(uri.toString()))) {
			jgen.writeStringField(FIELD_URI, uri.toString());
		}

		uri = item.getImgUri();
		if ((uri != null) && (!"".equals(uri.toString()))) {
			jgen.writeStringField(FIELD_IMG_URI, uri.toString());
		}

		jgen.writeEndObject();
	}
}
