/*
 * Turns a JSON object, whose keys name storefronts and whose values are arrays of group objects,
 * into a NavPanelContainer. Each group element goes to the shared Jackson mapper, so
 * NavPanelGroup's creator and the item deserializer do the nested work.
 */
package com.amazon.kindlestore.navpanel;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.utils.JacksonUtil;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NavPanelContainerDeserializer extends JsonDeserializer<NavPanelContainer> {
	
	private static final String LOG_TAG = "SWAT-NavPnlDesrlzr";

	@Override
	public NavPanelContainer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		Map<StorefrontContext, NavPanelGroup[]> navPanelData = new HashMap<StorefrontContext, NavPanelGroup[]>();

		// The whole value is read as a tree first so its fields can be walked by name; an empty
		// object yields a container with an empty map.
		JsonNode json = jp.readValueAsTree();
		Iterator<Map.Entry<String, JsonNode>> it = json.fields();
		NavPanelGroup gp;
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> entry = it.next();
			StorefrontContext context = StorefrontContext.fromContext(entry.getKey());

            List<NavPanelGroup> groups = new ArrayList<NavPanelGroup>();
            JsonNode groupsNode = entry.getValue();
            // A value that is not an array, including JSON null, aborts the whole parse with
            // IOException.
            if (!groupsNode.isArray()) {
                throw new IOException("NavPanelGroups was not array as expected.");
            }
            for (JsonNode o : groupsNode) {
               gp = JacksonUtil.getObjectMapper().treeToValue(o, NavPanelGroup.class);

               groups.add(gp);
            }
            // If two keys resolve to the same StorefrontContext, the later one replaces the
            // earlier one in the HashMap.
            navPanelData.put(context, groups.toArray(new NavPanelGroup[groups.size()]));
		}

        return new NavPanelContainer(navPanelData);
	}
}
