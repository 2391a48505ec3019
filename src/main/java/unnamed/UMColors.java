package unnamed;

import java.io.Serializable;

/**
 * The colours of the people screens.
 */
public class UMColors implements Serializable {

    public final int background;
    public final int text;
    public final int accent;

    public UMColors(int background, int text, int accent) {
        this.background = background;
        this.text = text;
        this.accent = accent;
    }
}
