package com.amazon.webapp.utils;

import com.amazon.webapp.SWATLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * This class abstracts away performing reads and writes with Jackson.
 */
public final class JacksonUtil {

    private static String LOG_TAG  = "SWAT-Jackson";
    /**
     * One ObjectMapper is shared by the whole app. Jackson mappers are thread-safe for reads and
     * writes once configured, so no per-call instance is needed.
     */
    private static final ObjectMapper mapper = new ObjectMapper();


    /** Prevent construction */
    private JacksonUtil() {
        // nothing to do
    }
    /**
     *  Serializes an object to a JSON string using Jackson; will return null if serialization fails
     *
     * @param obj The object to serialize
     *
     *
     * @return a String, null if serialization fails.
     */
    public static String writeObjectToJsonString(Object obj) {
        String jsonString = null;
        try {
            // Errors are logged and swallowed, so callers must handle a null result.
            jsonString = mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            SWATLog.e(LOG_TAG, "Cannot serialize object with jackson:", e);
        }

        return jsonString;
    }

    /**
     * Deserializes a JSON string to an object using Jackson.
     *
     * @param content The string to deserialize
     * @param valueType The type to deserialize into
     *
     * @throws IOException if content is null or deserialization fails.
     *
     * @return The object deserialized from the string.
     */
    public static <T> T readValue(String content, Class<T> valueType)
    throws IOException {
        // Checked up front so that null content surfaces as an IOException, like any other read
        // failure.
        if (content == null) {
            throw new IOException("Null input.");
        }
        return mapper.readValue(content, valueType);
    }

    /**
     * Deserializes a JSON string to an object using Jackson.
     *
     * @param content The string to deserialize
     * @param valueTypeRef The type to deserialize into.
     *
     * @throws IOException if content is null or deserialization fails.
     *
     * @return The object deserialized from the string.
     */
    public static <T> T readValue(String content, TypeReference valueTypeRef)
    throws IOException {
        // Same null rule as the Class overload.
        if (content == null) {
            throw new IOException("Null input.");
        }
        return mapper.readValue(content, valueTypeRef);
    }

    
    /**
     * Returns the shared instance, so any configuration change made through it affects every other
     * read and write in this class.
     */
    public static ObjectMapper getObjectMapper() {
        return mapper;
    }
    
}
