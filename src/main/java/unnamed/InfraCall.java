/*
 * Builds a call on the engine's "abstractionLayer" target, turning its one argument into
 * CommandArgs, and sends it through InfraBridge either without waiting or returning the answer.
 */
package unnamed;

/**
 * A call of the engine's API. Its argument is a {@link CommandArgs}, or one value (a JSON object, a
 * DTO) passed as the only argument, or null for none.
 */
public class InfraCall extends InfraCommand {

    public InfraCall(String name, Object args) {
        // Passes a CommandArgs through unchanged, turns null into empty args, and wraps any other
        // single value as the only argument.
        super("abstractionLayer", name, args instanceof CommandArgs ? (CommandArgs) args
                : args == null ? new CommandArgs() : new CommandArgs(args));
    }

    public void call() {
        InfraBridge.dispatch(this);
    }

    public ApiResponse callAndWait() {
        return InfraBridge.dispatchAndWait(this);
    }
}
