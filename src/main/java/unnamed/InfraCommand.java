/*
 * Describes one engine call as a target, a function name and its arguments; the immutable fields
 * are turned into the script text by toString.
 */
package unnamed;

/**
 * A call of one of the engine's functions; its text is the script that makes the call.
 */
public abstract class InfraCommand {
    public final String target;
    public final String name;
    public final CommandArgs args;

    public InfraCommand(String target, String name, CommandArgs args) {
        this.target = target;
        this.name = name;
        this.args = args;
    }

    @Override
    public String toString() {
        // Gives, for example, "abstractionLayer.getFolders" followed by whatever
        // CommandArgs.toString writes.
        return target + "." + name + args;
    }
}
