/*
 * Builds a LocalSearch named by the caller, limited to one account's uuid and one folder, and
 * returns it from build.
 */
package unnamed;

import com.belroria.blue.search.LocalSearch;

/**
 * Makes the searches that a message list opens on.
 */
public class SearchFactory {

    private final LocalSearch search;

    /**
     * Private: instances come only from createContactSearch.
     */
    private SearchFactory(LocalSearch search) {
        this.search = search;
    }

    /**
     * The mail of the contacts in the account's folder, named after them; the people list reads
     * the contacts themselves from its intent.
     */
    public static SearchFactory createContactSearch(Account account, Long[] contactIds, String folder, String name,
            boolean people) {
        LocalSearch search = new LocalSearch(name);
        search.addAccountId(account.getUuid());
        search.addFolder(folder);
        return new SearchFactory(search);
    }

    /**
     * Returns the same search object on every call.
     */
    public LocalSearch build() {
        return search;
    }
}
