// Stand-in for the JSON parser of the HTTP client library (JsonParser, as returned by
// JacksonFactory.createJsonParser(String)): a(Class) reads the text into that class.
package com.c.a.a.c;

import com.c.a.a.c.a.a_2;

import java.io.IOException;

public class JsonParser {

    private final a_2 factory;
    private final String json;

    public JsonParser(a_2 factory, String json) {
        this.factory = factory;
        this.json = json;
    }

    /** parseAndClose(Class): the whole text as an instance of the class; IOException on bad input. */
    public <T> T a(Class<T> type) throws IOException {
        return factory.parse(json, type);
    }
}
