/*
 * A single callback with no arguments; the implementing fragment decides how to reload.
 */
package unnamed;

/**
 * A tab of GenericTabActivity that reloads itself on a TabRefreshEvent.
 */
public interface TabRefreshFragment {
    void onTabRefresh();
}
