/*
 * An InfraCommand aimed at the "abstractionBridge" target, carrying the command's name and
 * arguments.
 */
package unnamed;

/**
 * A mail action the engine's bridge carries out, such as "trash" or "pullToRefresh".
 */
public class NamedCommand extends InfraCommand {

    public NamedCommand(String name, CommandArgs args) {
        super("abstractionBridge", name, args);
    }
}
