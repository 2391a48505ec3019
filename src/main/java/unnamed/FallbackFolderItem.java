package unnamed;

/**
 * Folder item with an empty name whose isValid always returns false.
 */
public class FallbackFolderItem extends FolderItem {

    public static final long serialVersionUID = 1L;

    public FallbackFolderItem() {
        super("");
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
