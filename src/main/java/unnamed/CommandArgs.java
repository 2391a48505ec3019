/*
 * Builds the argument list when toString is called, so it shows the state the arguments are in
 * then. A single Gson serves every instance.
 */
package unnamed;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arguments of a call into a page's script: toString gives them as a script argument list,
 * each in JSON, e.g. {@code ("a", 2, [{"title":"x"}])}; a {@link RawJsArg}, JSONObject or JSONArray
 * goes in as its text.
 */
public class CommandArgs {

    private static final Gson gson = new Gson();

    private final Object[] args;

    public CommandArgs(Object... args) {
        this.args = args;
    }

    @Override
    public String toString() {
        StringBuilder list = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // These already are JSON or script text; handing them to Gson would serialise their
            // internal fields instead. null goes through Gson and comes out as null.
            boolean text = arg instanceof RawJsArg || arg instanceof JSONObject || arg instanceof JSONArray;
            list.append(i > 0 ? ", " : "").append(text ? arg.toString() : gson.toJson(arg));
        }
        return list.append(")").toString();
    }
}
