package unnamed;

import java.io.Serializable;

/**
 * A contact as handed between screens: its name and its e-mail addresses.
 */
public class ContactEntry implements Serializable {

    public String name;
    public String[] addresses;
}
