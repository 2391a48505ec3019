package unnamed;

/**
 * A display event that a Dispatcher receives; a chain hands the same instance to each of its
 * dispatchers.
 */
public class Event {
}
