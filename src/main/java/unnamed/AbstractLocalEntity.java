package unnamed;

/**
 * A part of a message kept in the local store.
 */
public abstract class AbstractLocalEntity {
    public final EntityOwner owner;

    public AbstractLocalEntity(EntityOwner owner) {
        this.owner = owner;
    }
}
