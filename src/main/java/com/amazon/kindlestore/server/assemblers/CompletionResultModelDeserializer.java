package com.amazon.kindlestore.server.assemblers;

import com.amazon.webapp.SWATLog;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects a JSON array whose first element is the original prefix string and whose second is an
 * array of completions; elements past the second are ignored. Example: ["har", ["harry", 5,
 * "hard"]] gives prefix "har" and completions ["harry", "hard"], and logs one non-string entry.
 */
class CompletionResultModelDeserializer extends JsonDeserializer<CompletionResultModel> 
{
    private final static String LOG_TAG = "SWAT-ISSDeserialize";

    @Override
    public CompletionResultModel deserialize(JsonParser jp,
        DeserializationContext ctxt) throws IOException 
    {
        // Create a series of nodes to traverse the response object we are
        // pulling out. The object should be an array of 2 objects, so this call will
        // return all the nodes available, and then we will deserialize them properly
        JsonNode masterArray = jp.readValueAsTree();

        if(!masterArray.isArray()) 
        {
            throw new IOException("Main payload object was not a json array.");
        } 
        else if (masterArray.size() < 2) 
        {
            throw new IOException("Main payload object was an array, but had less than 2 items.");
        }

        // Extract the original prefix - first item from response, we want it as a string
        JsonNode firstItem = masterArray.get(0);
        if (!firstItem.isValueNode() || !firstItem.isTextual())
        {
           throw new IOException("First item in array was not a string.");
        }

        String prefix = firstItem.asText();

        // Extract the list of strings from the JSON response - second item in the array
        JsonNode secondItem = masterArray.get(1);
        if(!secondItem.isArray())
        {
            throw new IOException("Second item in array was not an array.");
        }

        // Retrieve all the items in the array, as an array node so we can iterate on it
        ArrayNode completionsArray = (ArrayNode)secondItem;

        // Iterate on the list of items, adding the string ones to our string list
        int expectedCompletionCount = completionsArray.size();
        // Capacity is an upper bound; fewer entries are added when some are skipped.
        List<String> completions = new ArrayList<String>(expectedCompletionCount);
        for(JsonNode completion : completionsArray)
        {
            // Non-string entries such as numbers, objects or null are skipped rather than failing
            // the whole parse.
            if (completion.isValueNode() && completion.isTextual())
            {
               completions.add(completion.asText());
            }
        }

        // Double check our list has items - if it does not, the JSON resposne was likely wrong... 
        int actualCompletionCount = completions.size();
        // Fails only when every entry was non-string. An empty completions array is accepted:
        // ["a", []] gives an empty list, while ["a", [1, 2]] throws.
        if (actualCompletionCount == 0 && expectedCompletionCount > 0)
        {
           throw new IOException("The list of expected completion strings was nonzero, " +
                   "but it didn't contain any actual strings - could not parse correctly.");
        }
        
        // Add a log statement if some items in the response were not strings.
        // Helpful for isolating possible JSON changes.
        if (expectedCompletionCount > actualCompletionCount)
        {
           // Example: 3 entries of which 2 are strings logs a count of 1.
           SWATLog.e(LOG_TAG, String.format( "The list of completions contained %d non-string " +
                   "JsonObjects that couldn't be parsed. Could indicate a larger issue " +
                   "since this shouldn't happen.", expectedCompletionCount - actualCompletionCount));
        }
        
        // everything looks fine, now make the model object
        CompletionResultModel model = new CompletionResultModel(prefix, completions);
        return model;
    }
}
