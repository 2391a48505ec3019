package unnamed;

/**
 * The colours and flags of the current theme, read by the screens that paint themselves.
 */
public class ThemeSettings {

    private static final ThemeSettings instance = new ThemeSettings();

    public int backgroundColor = 0xffffffff;
    public boolean darkTheme;
    public boolean darkHeader;
    public int primaryColor = 0xff1565c0;
    public int alternateColor = 0xff455a64;
    public boolean useAlternateColor;
    public int accentColor = 0xffff6f00;

    public static ThemeSettings getInstance() {
        return instance;
    }
}
