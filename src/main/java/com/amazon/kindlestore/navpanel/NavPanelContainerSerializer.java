/*
 * Writes a NavPanelContainer as one JSON object with a field per storefront, keyed by the
 * storefront's getValue string, which the matching deserializer reads back through
 * StorefrontContext.fromContext.
 */
package com.amazon.kindlestore.navpanel;

import com.amazon.kindlestore.StorefrontContext;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class NavPanelContainerSerializer extends JsonSerializer<NavPanelContainer> {

    public NavPanelContainerSerializer(){
        super();
    }

    @Override
    public void serialize(NavPanelContainer value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartObject();
        
        // Field order follows the iteration order of the container's map, so it is not fixed for a
        // HashMap.
        for (StorefrontContext storeType : value.getAllStorefronts()) {
        	final NavPanelGroup[] navPanelGroups = value.getGroupsForStoreType(storeType);
        	jgen.writeObjectField(storeType.getValue(), navPanelGroups);
        }

        jgen.writeEndObject();
    }
}
