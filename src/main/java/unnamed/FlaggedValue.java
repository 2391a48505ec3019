/*
 * Serializable pair of a count and an enabled flag.
 */
package unnamed;

import java.io.Serializable;

public class FlaggedValue implements Serializable 
{
	public int count;
	public boolean enabled;
	
	
	public FlaggedValue(int count, boolean enabled) 
	{
		this.count = count;
		this.enabled = enabled;
	}

	public int getCount() {
		return count;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The text argument is ignored, so this builds the same state as the two-argument constructor.
	 */
	public FlaggedValue(int count, boolean enabled, String text) 
	{
		this.count = count;
		this.enabled = enabled;
	}
}
