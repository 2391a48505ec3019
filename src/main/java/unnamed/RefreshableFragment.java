/*
 * Implemented by fragments that reload their content when asked.
 */
package unnamed;

/**
 * A fragment in GenericFragmentActivity that reloads itself on a FragmentRefreshEvent.
 */
public interface RefreshableFragment {
    void onRefreshEvent();
}
