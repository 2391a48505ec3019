/*
 * The text is resolved once, when the class is first loaded, so a later change of language does
 * not reach it.
 */
package unnamed;

import com.belroria.blue.R;

/**
 * Texts that many screens show, looked up once.
 */
public class CommonStrings {

    public static final String ok = Localizer.getInstance().getString("okay_action", R.string.okay_action);
}
