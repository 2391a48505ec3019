package unnamed;

/**
 * Posted when a cluster's message list closes.
 */
public class ClusterClosedEvent {
}
