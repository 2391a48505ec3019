package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the custom user agent to use.
 */
public final class UserAgentHolder {
    public enum Setting { USER_AGENT };

    /**
     * Holds at most one value, keyed by USER_AGENT.
     */
    public final Map<Setting, String> userAgents = new EnumMap<Setting, String>(Setting.class);

    /**
     * Appends a custom user agent to the current one, unless it is already contained in it.
     * @param customUserAgent A string that should be present in the used user agent.
     */
    public void appendUserAgent(final String customUserAgent) {
        String userAgent = getValue(Setting.USER_AGENT);
        if (userAgent == null) {
            // Starting from empty, the first append gives a leading space, so "X" becomes " X".
            userAgent = "";
        }

        userAgent = appendIfMissing(userAgent, customUserAgent);
        putValue(Setting.USER_AGENT, userAgent);
    }

    /**
     * @param use_this_string where to append the other string.
     * @param append_suffix what suffix to append.
     * @return The string assured to contain the {@code append_suffix}.
     */
    public final String appendIfMissing(String use_this_string, String append_suffix) {
        // The check is on substrings, so "Foo" counts as present in "FooBar" and is not appended.
        // A null suffix makes contains throw NullPointerException.
        return (use_this_string.contains(append_suffix)) ?
                use_this_string : use_this_string + " " + append_suffix;
    }

    /**
     * @param setting The {@link Setting} whose current value to obtain
     * @return The current value or <code>null</code> if none has been set yet
     */
    public String getValue(Setting setting) {
        return userAgents.get(setting);
    }

    public void putValue(Setting setting, String value) {
        userAgents.put(setting, value);
    }
}
