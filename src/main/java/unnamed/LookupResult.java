package unnamed;

/**
 * What a Lookup finds for a name.
 */
public class LookupResult {
}
