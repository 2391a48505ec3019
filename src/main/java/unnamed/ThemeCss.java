package unnamed;

/**
 * The colours of a shown message under the dark theme, and under its black variant.
 */
public class ThemeCss {
    public static final String defaultCss = "body{background-color:#303030;color:#e0e0e0;}a{color:#8ab4f8;}";
    public static final String blackCss = "body{background-color:#000000;color:#e0e0e0;}a{color:#8ab4f8;}";
}
