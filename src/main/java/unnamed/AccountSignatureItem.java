package unnamed;

/**
 * What the signature editor shows of one account.
 */
public class AccountSignatureItem {

    public final String uuid;
    public final String description;
    public final String signature;
    public final boolean footerEnabled;
    public final int color;

    public AccountSignatureItem(String uuid, String description, String signature, boolean footerEnabled, int color) {
        this.uuid = uuid;
        this.description = description;
        this.signature = signature;
        this.footerEnabled = footerEnabled;
        this.color = color;
    }
}
