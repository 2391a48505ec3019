/*
 * A linked conversation with its messages, which default to an empty array. The nested
 * deserializer accepts each message either as a bare id or as an object.
 */
package com.belroria.blue.infra.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * A conversation related to the one open, with its messages.
 */
public class LinkedConversation {
    public String id;
    public String subject;
    public Tidbit[] tidbits = new Tidbit[0];

    public static class Tidbit {
        public String id;
        public long date;
        public String subject;
        public String snippet;

        /**
         * A linked message comes either as an object or as its id alone.
         */
        public static class Deserializer implements JsonDeserializer<Tidbit> {
            @Override
            public Tidbit deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                Tidbit tidbit = new Tidbit();
                // A bare string or number gives a message with only its id set; subject and
                // snippet stay null and date stays 0.
                if (json.isJsonPrimitive()) {
                    tidbit.id = json.getAsString();
                    return tidbit;
                }
                JsonObject object = json.getAsJsonObject();
                tidbit.id = string(object, "id");
                tidbit.subject = string(object, "subject");
                tidbit.snippet = string(object, "snippet");
                // A missing date reads as 0.
                tidbit.date = object.has("date") ? object.get("date").getAsLong() : 0;
                return tidbit;
            }

            private static String string(JsonObject object, String name) {
                JsonElement value = object.get(name);
                // A missing or JSON‑null key gives null; a number such as 7 comes back as the text
                // "7".
                return value == null || value.isJsonNull() ? null : value.getAsString();
            }
        }
    }
}
