/*
 * Queries a word service for the latest dictionary version of a game and language, and fetches the
 * words added and removed for a given version. Both requests turn GameType and Language into small
 * integer ids and append them as query parameters to a fixed base URL. Failures become return
 * values rather than exceptions: -1 for the version, or an unsuccessful DictionaryUpdate with null
 * lists.
 */
package dictionary;

import app.scoring.GameType;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UpgradableDictionaryApi {

    /**
     * The endpoint name and query string are appended directly to this base, so it must end with a
     * slash.
     */
    private static final String SERVER_URL = "https://api.wordservice.example/upgradabledictionary/";

    /**
     * Joins lines with "\n" and adds one after the last line, so callers trim. A read error gives
     * null, so a cut-off body is never taken for a whole one.
     */
    private static String readStream(InputStream inputStream) {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed on every path, so callers always get it back closed.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * ENGLISH, and any value without its own case, maps to 0.
     */
    private static int languageToId(Language language){
        switch (language) {
            case FRENCH:
                return 1;
            case DUTCH:
                return 2;
            default:
                return 0;
        }
    }

    // server game ids, keyed by the position of the game in GameType
    private static int gameToId(GameType game) {
        // Ordinals 1 and 2 share id 1, and unlisted games get 0. Reordering GameType changes the
        // ids sent.
        switch (game.ordinal()) {
            case 1:
            case 2:
                return 1;
            case 13:
                return 2;
            case 14:
                return 3;
            case 15:
                return 4;
            default:
                return 0;
        }
    }

    public static int getLatestVersion(GameType gameType, Language language) {
        int game = gameToId(gameType);
        int lang = languageToId(language);

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            // With game id 1 and language id 2 this gives SERVER_URL +
            // "version?game=1&language=2".
            String latestVersionUrl =
                    String.format("%s%s?game=%d&language=%d", SERVER_URL, "version", game, lang);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(latestVersionUrl).openConnection());
            urlConnection.connect();

            // Any status other than 200 goes to the catch and returns -1.
            if (urlConnection.getResponseCode() != 200) {
                Log.w("UpgradableDictionary", "Error fetching latest version");
                throw new Exception();
            }

            inputStream = urlConnection.getInputStream();
            String response = readStream(inputStream);
            // A body of "7\n" trims to "7" and returns 7. A null body or a non-number throws and
            // also returns -1, the same value as a network error.
            final String version_id = response.trim();
            return Integer.parseInt(version_id);
        } catch (Exception e) {
            return -1;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // Close the input stream
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }

    }

    public static DictionaryUpdate fetchUpdate(int version, GameType gameType, Language language) {
        int game = gameToId(gameType);
        int lang = languageToId(language);

        HttpURLConnection urlConnection = null;
        try {

            String url = String.format("%s%s?game=%d&language=%d&version=%d", SERVER_URL, "get-dictionary", game, lang, version);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            // Each 3000 ms limit applies to connecting and to each read, and a timeout throws into
            // the catch.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            // getInputStream throws for HTTP error statuses, so those also end as a failed update.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            String response = readStream(in);

            JSONObject obj = new JSONObject(response);

            // Both keys must be present as arrays. A missing one throws, and the whole update is
            // then reported as failed.
            JSONArray addedJson = obj.getJSONArray("added_words");
            List addedWords = new ArrayList();
            for (int i = 0; i < addedJson.length(); i++) {
                addedWords.add(addedJson.getString(i));
            }
            JSONArray removedJson = obj.getJSONArray("removed_words");
            List removedWords = new ArrayList();
            for (int i = 0; i < removedJson.length(); i++) {
                removedWords.add(removedJson.getString(i));
            }

            in.close();

            return new DictionaryUpdate(true, addedWords, removedWords);
        } catch (Exception e) {
            // A failure carries null lists, so callers check isSuccess before reading them.
            return new DictionaryUpdate(false, null, null);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
