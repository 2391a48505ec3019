/*
 * The callbacks the premium page makes, each keyed by a callback id or a link.
 */
package unnamed;

/**
 * What the premium page asks of the popup: close it, go on from the shown offer, or open a link.
 */
public interface PremiumListener {

    void onCancelTriggered(String callbackId);

    void onContinue(String callbackId);

    void onLinkClicked(String url);
}
