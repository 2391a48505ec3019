package unnamed;

/**
 * Posted on the event bus when the engine's contacts have been synced again.
 */
public class SyncEvent {
}
