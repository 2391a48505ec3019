/*
 * An immutable report of one account and six queue snapshots, each the raw JSON array string,
 * which TaskLogger stores and TaskLogAdapter prints unparsed.
 */
package unnamed;

/**
 * The engine's task queues of an account, each a JSON array.
 */
public class TaskChangeEvent {
    /**
     * TaskLogAdapter uses this account's uuid to look up its address.
     */
    public final Account account;
    public final String executing;
    public final String planning;
    public final String forceRunPlan;
    public final String pendingPlan;
    public final String pendingExecute;
    public final String blockedByResource;

    public TaskChangeEvent(Account account, String executing, String planning, String forceRunPlan,
                           String pendingPlan, String pendingExecute, String blockedByResource) {
        this.account = account;
        this.executing = executing;
        this.planning = planning;
        this.forceRunPlan = forceRunPlan;
        this.pendingPlan = pendingPlan;
        this.pendingExecute = pendingExecute;
        this.blockedByResource = blockedByResource;
    }
}
