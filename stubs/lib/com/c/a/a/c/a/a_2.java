// Stand-in for the JSON factory of the HTTP client library (JacksonFactory): reads JSON text into
// classes whose fields carry the @n key annotation. Hands on to Gson.
package com.c.a.a.c.a;

import com.c.a.a.c.JsonParser;
import com.c.a.a.e.n;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;

public class a_2 {

    private static final String DEFAULT_KEY = "##default";

    private final Gson gson;

    public a_2() {
        gson = new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field field) {
                        n key = field.getAnnotation(n.class);
                        return key == null || DEFAULT_KEY.equals(key.a()) ? field.getName() : key.a();
                    }
                })
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        return field.getAnnotation(n.class) == null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .registerTypeAdapter(int.class, new NumberAdapter(int.class))
                .registerTypeAdapter(Integer.class, new NumberAdapter(Integer.class))
                .registerTypeAdapter(long.class, new NumberAdapter(long.class))
                .registerTypeAdapter(Long.class, new NumberAdapter(Long.class))
                .registerTypeAdapter(float.class, new NumberAdapter(float.class))
                .registerTypeAdapter(Float.class, new NumberAdapter(Float.class))
                .registerTypeAdapter(double.class, new NumberAdapter(double.class))
                .registerTypeAdapter(Double.class, new NumberAdapter(Double.class))
                .create();
    }

    /** createJsonParser(String): a parser over the given JSON text. */
    public JsonParser a(String json) {
        return new JsonParser(this, json);
    }

    /** Used by the parser: reads the whole text as the given class. */
    public <T> T parse(String json, Class<T> type) throws IOException {
        if (json == null || json.trim().length() == 0) {
            throw new IOException("empty JSON input");
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new IOException("cannot read JSON as " + type.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Numbers that may arrive as JSON numbers or as strings: "12", "12.5", "" (read as 0) and null
     * (0 for primitives, null for boxed types).
     */
    private static final class NumberAdapter extends TypeAdapter<Number> {
        private final Class<?> type;

        NumberAdapter(Class<?> type) {
            this.type = type;
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return type.isPrimitive() ? convert(BigDecimal.ZERO) : null;
            }
            // Numeric JSON strings such as "12" and "12.5" are accepted here, and an empty string
            // is read as 0. The library's parser instead rejects a number field that arrives as a
            // JSON string unless the field also carries the @JsonString annotation.
            if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
                throw new JsonSyntaxException("expected a number but was " + token + " at " + in.getPath());
            }
            String text = in.nextString().trim();
            if (text.length() == 0) {
                return convert(BigDecimal.ZERO);
            }
            try {
                return convert(new BigDecimal(text));
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException("not a number: \"" + text + "\" at " + in.getPath(), e);
            }
        }

        private Number convert(BigDecimal value) {
            if (type == int.class || type == Integer.class) {
                return value.intValue();
            } else if (type == long.class || type == Long.class) {
                return value.longValue();
            } else if (type == float.class || type == Float.class) {
                return value.floatValue();
            }
            return value.doubleValue();
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }
    }
}
