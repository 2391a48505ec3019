package unnamed;

import com.google.gson.Gson;

/**
 * The arguments of a call into a page's script: toString gives them as a script argument list,
 * each in JSON, e.g. {@code ("a", 2, [{"title":"x"}])}.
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
            list.append(i > 0 ? ", " : "").append(gson.toJson(args[i]));
        }
        return list.append(")").toString();
    }
}
