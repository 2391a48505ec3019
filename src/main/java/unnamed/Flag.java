/*
 * Holds one mutable boolean, set at construction and read through isEnabled.
 */
package unnamed;

public class Flag {
	public boolean enabled;

	public Flag(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
