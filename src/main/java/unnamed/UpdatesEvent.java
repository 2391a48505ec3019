package unnamed;

/**
 * Posted on the event bus when the user has seen the updates.
 */
public class UpdatesEvent {
}
