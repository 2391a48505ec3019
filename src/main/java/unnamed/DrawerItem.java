/*
 * Identified by a uuid, with a display name that can be changed.
 */
package unnamed;

/**
 * An entry of the account lists and the drawer.
 */
public interface DrawerItem {

    String getUuid();

    String getName();

    void setName(String name);
}
