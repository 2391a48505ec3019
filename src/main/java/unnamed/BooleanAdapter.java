/*
 * Lets Gson read a boolean field from any of the shapes the engine sends, while always writing a
 * plain JSON boolean.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the engine's booleans, which may come as true/false, 1/0 or "true"/"false"; null is false.
 */
public class BooleanAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        // Writes true, false, or JSON null for a null value; a null written here reads back as
        // false.
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return false;
        } else if (token == JsonToken.NUMBER) {
            // Any non-zero integer is true, for example 1 or 2, and 0 is false. A fractional
            // number such as 0.5 makes nextInt throw.
            return in.nextInt() != 0;
        } else if (token == JsonToken.STRING) {
            // parseBoolean ignores case and gives false for any other text, for example "yes" or
            // "1".
            return Boolean.parseBoolean(in.nextString());
        }
        // Any other token must be a JSON boolean; an object or array makes nextBoolean throw.
        return in.nextBoolean();
    }
}
