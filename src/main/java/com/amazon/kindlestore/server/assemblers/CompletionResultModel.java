/*
 * Holds one completion answer, the prefix asked for and its completions, which the named custom
 * Jackson deserializer builds instead of field mapping.
 */
package com.amazon.kindlestore.server.assemblers;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * The completion service's answer: the prefix asked for and its completions.
 */
@JsonDeserialize(using = CompletionResultModelDeserializer.class)
public class CompletionResultModel {
    private final String prefix;
    private final List<String> completions;

    public CompletionResultModel(String prefix, List<String> completions) {
        this.prefix = prefix;
        // The list is stored by reference, so the caller's list and the list that getCompletions
        // returns are one object.
        this.completions = completions;
    }

    public List<String> getCompletions() {
        return completions;
    }
}
