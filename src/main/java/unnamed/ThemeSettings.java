package unnamed;

/**
 * The colours and flags of the current theme, read by the screens that paint themselves.
 */
public class ThemeSettings {

    private static final ThemeSettings instance = new ThemeSettings();

    public int backgroundColor = 0xffffffff;
    public boolean darkTheme;
    public boolean darkHeader;

    public static ThemeSettings getInstance() {
        return instance;
    }
}
