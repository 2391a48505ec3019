package unnamed;

/**
 * Asks the open GenericFragmentActivity to refresh its fragment; posted sticky, it waits for the
 * screen.
 */
public class FragmentRefreshEvent {
}
