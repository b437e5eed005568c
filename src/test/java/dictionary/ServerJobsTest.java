package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sytetor.zenrador.common.definition.LookupDefinitionLoader;
import com.sytetor.zenrador.common.definition.WordDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.scoring.GameType;
import dictionary.WordDictionary.DictionaryType;
import localserver.LocalServerRule;

/** The server jobs through the app's own classes, against the local server (property zenrador.server). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @ClassRule
    public static final LocalServerRule local = new LocalServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wordListVersionAndUpdate() {
        GameType game = GameType.values()[0];
        assertEquals(6, UpgradableDictionaryApi.getLatestVersion(game, Language.ENGLISH));
        DictionaryUpdate update = UpgradableDictionaryApi.fetchUpdate(3, game, Language.ENGLISH);
        assertTrue(update.isSuccess());
        assertEquals(Arrays.asList("vape", "emoji", "yeet"), update.getAddedWords());
        assertEquals(Arrays.asList("qat", "zax", "crap"), update.getRemovedWords());
        assertEquals(Arrays.asList("yeet"), UpgradableDictionaryApi.fetchUpdate(5, game, Language.ENGLISH).getAddedWords());
    }

    @Test
    public void definitionFoundAndNotFound() {
        List<WordDefinition> found = new LookupDefinitionLoader(context, "za").loadInBackground();
        assertEquals(1, found.size());
        WordDefinition definition = found.get(0);
        assertEquals("noun", definition.partOfSpeech);
        assertEquals("wordnik", definition.attributionText);
        assertEquals("pizza", definition.crossReference);
        assertTrue(definition.text.contains("pizza"));
        assertTrue(new LookupDefinitionLoader(context, "xyzzy").loadInBackground().isEmpty());
    }

    @Test
    public void downloadWithGoodChecksum() throws Exception {
        assertEquals("done", download(DictionaryType.SPANISH));
        assertTrue(DictionaryDownloader.isInstalled(DictionaryType.SPANISH, context));
        WordTrie trie = new WordTrie();
        String path = DictionaryDownloader.getDictionaryPath(DictionaryType.SPANISH, context);
        try (BufferedReader reader = new BufferedReader(new FileReader(path, StandardCharsets.UTF_8))) {
            trie.load(reader);
        }
        assertTrue(trie.containsWord("gato"));
        assertTrue(trie.containsWord("{andu"));
        assertFalse(trie.containsWord("gat"));
    }

    @Test
    public void downloadWithBadChecksumIsRefused() throws Exception {
        local.badChecksum("dutch");
        assertEquals("failed", download(DictionaryType.DUTCH));
        assertFalse(DictionaryDownloader.isInstalled(DictionaryType.DUTCH, context));
        assertFalse(new File(DictionaryDownloader.getDictionaryPath(DictionaryType.DUTCH, context)).exists());
    }

    /** Runs a download to its end; the listener's onError means done and onFinish failed (DictionaryDownloader). */
    private String download(DictionaryType type) throws InterruptedException {
        String[] result = {null};
        DictionaryDownloader.getInstance().download(context, type, new SearchListener() {
            public void onStart() { result[0] = "cancelled"; }
            public void onProgress(int complete) { }
            public void onFinish() { result[0] = "failed"; }
            public void onError() { result[0] = "done"; }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
