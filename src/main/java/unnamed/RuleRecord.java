/*
 * Immutable value for one row of the mail rules provider, filled by RulesRepository.loadRules and
 * read through getters only.
 */
package unnamed;

/**
 * One mail rule of an account, a row of the mail rules provider: mail from the address in the
 * source folder goes to the destination folder.
 */
public class RuleRecord {

    /**
     * The provider row's _id.
     */
    private final long id;
    private final String account;
    private final String address;
    private final String sourceFolder;
    private final String destinationFolder;
    private final String name;
    private final int type;

    /**
     * Arguments come in the column order of the loadRules query: _id, account, address,
     * source_folder, destination_folder, name, type; a folder is null where the row's column is
     * NULL.
     */
    public RuleRecord(long id, String account, String address, String sourceFolder, String destinationFolder,
            String name, int type) {
        this.id = id;
        this.account = account;
        this.address = address;
        this.sourceFolder = sourceFolder;
        this.destinationFolder = destinationFolder;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public String getSourceFolder() {
        return sourceFolder;
    }

    public String getDestinationFolder() {
        return destinationFolder;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
