/*
 * Calls UpgradableDictionaryApi against the local server started by the class rule, and checks
 * both the latest word-list version and the word changes since an older version. The server
 * address reaches the app through the system property that the rule sets.
 */
package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scoring.GameType;
import localserver.LocalServerRule;

/** The word-list server job through the app's own class, against the local server (property zenrador.server). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @ClassRule
    public static final LocalServerRule local = new LocalServerRule();

    @Test
    public void wordListVersionAndUpdate() {
        // The first GameType constant, whichever it is.
        GameType game = GameType.values()[0];
        assertEquals(6, UpgradableDictionaryApi.getLatestVersion(game, Language.ENGLISH));
        // An update from version 3 is expected to carry the words added and removed since then.
        DictionaryUpdate update = UpgradableDictionaryApi.fetchUpdate(3, game, Language.ENGLISH);
        assertTrue(update.isSuccess());
        assertEquals(Arrays.asList("vape", "emoji", "yeet"), update.getAddedWords());
        assertEquals(Arrays.asList("qat", "zax", "crap"), update.getRemovedWords());
        // From version 5, only the word added in the later version remains.
        assertEquals(Arrays.asList("yeet"), UpgradableDictionaryApi.fetchUpdate(5, game, Language.ENGLISH).getAddedWords());
    }
}
