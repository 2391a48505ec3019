package unnamed;

/**
 * Asks the open GenericTabActivity to refresh its tab; posted sticky, it waits for the screen.
 */
public class TabRefreshEvent {
}
