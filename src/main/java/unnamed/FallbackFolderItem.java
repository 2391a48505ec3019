/*
 * Implements FolderItem as an inert placeholder: it reports itself invalid, unselected, collapsed
 * and invisible at depth zero, has no parent or folder and an empty name.
 */
package unnamed;

public class FallbackFolderItem implements FolderItem {

    public static final long serialVersionUID = 1L;

    public FallbackFolderItem() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * Selection is not stored, so isSelected stays false after any call.
     */
    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public TreeElement getParent() {
        return null;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public TreeElement getFolder() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }
}
