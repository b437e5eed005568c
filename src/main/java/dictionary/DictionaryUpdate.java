/*
 * Holds the outcome of one update fetch: a success flag and the added and removed words, each list
 * copied into a new ArrayList, or null when none is given.
 */
package dictionary;

import java.util.ArrayList;
import java.util.List;

public class DictionaryUpdate {

    private boolean success;
    private List addedWords;
    private List removedWords;

    public DictionaryUpdate(boolean success, List addedWords, List removedWords) {
        this.success = success;
        if (addedWords != null) {
            this.addedWords = new ArrayList();
            this.addedWords.addAll(addedWords);
        }
        if (removedWords != null) {
            this.removedWords = new ArrayList();
            this.removedWords.addAll(removedWords);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public List getAddedWords() {
        return addedWords;
    }

    public List getRemovedWords() {
        return removedWords;
    }
}
