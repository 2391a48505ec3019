package unnamed;

/**
 * The factory a ProxyHandler belongs to.
 */
public class ProxyFactory {
}
