/*
 * Drawable resource ids for the card in one Serializable object, so they pass as a single
 * argument; all are fixed at construction.
 */
package unnamed;

import java.io.Serializable;

/**
 * The icons of the contact card.
 */
public class ContactInfoIcons implements Serializable {

    public final int next;
    public final int switchOn;
    public final int switchOff;
    public final int call;
    public final int edit;
    public final int camera;

    public ContactInfoIcons(int next, int switchOn, int switchOff, int call, int edit, int camera) {
        this.next = next;
        this.switchOn = switchOn;
        this.switchOff = switchOff;
        this.call = call;
        this.edit = edit;
        this.camera = camera;
    }
}
