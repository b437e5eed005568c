/*
 * Fetches a word's definitions over HTTP on a loader's background thread and turns the JSON reply
 * into WordDefinition objects. definition first gets a server nonce and pairs it with a random
 * client nonce. It hashes both through NonceHelper and sends all three as query parameters along
 * with the word. convertStreamToString reads the whole reply body into one string, which is parsed
 * once. The connection is kept in a field so the finally block can disconnect it whether or not
 * parsing succeeds.
 */
package com.sytetor.zenrador.common.definition;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.NonceHelper;

/**
 * Fetches definitions for one word on a background thread. The result is null on a failure before
 * any definition is read, partial on a later one, and empty when the word has none.
 */
public class LookupDefinitionLoader extends AsyncTaskLoader<ArrayList<WordDefinition>> {

    private String mWord;
    private final String mBaseUrl = "https://api.lookup.example/dictionary/definition/";
    private HttpURLConnection urlConnection;
    private final String mBaseNonceUrl = "https://api.lookup.example/dictionary/nonce/get";

    public LookupDefinitionLoader(Context context, String word) {
        super(context);
        mWord = word;
    }

    @Override
    public ArrayList<WordDefinition> loadInBackground() {
        // mWord is fixed at construction, so a different word needs a new loader; the dialog gets
        // one through restartLoader.
        return definition(mWord);
    }

    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so the result ends with one even if the body
                // did not.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // On a read error the text read so far is returned, and the JSON parse that follows
            // may then fail on the truncated body.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here in every case, before the caller's own close.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private ArrayList<WordDefinition> definition(String word) {
        ArrayList<WordDefinition> result = new ArrayList();
        try {

            int nonce = NonceHelper.fetchNonce(mBaseNonceUrl);
            // A fresh client nonce is drawn for each request; together with the server nonce it
            // feeds the key hash.
            int cNonce = (new Random()).nextInt();
            String key = NonceHelper.computeNonceHash(nonce, cNonce);
            URL url = new URL(mBaseUrl + word + "?sNonce=" + nonce + "&cNonce=" + cNonce + "&key=" + key);

            HttpURLConnection connection = urlConnection =
                    (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Both limits are 3000 ms. A timeout throws into the catch while the list is still
            // empty, so the result becomes null.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String response = convertStreamToString(in);
            JSONObject wrapper = new JSONObject(response);
            // Each definition stores the word returned in the reply, not the one requested.
            String wordValue = wrapper.getString("word");
            JSONArray definitions = wrapper.getJSONArray("definitions");
            // Each definition object must carry text, partOfSpeech, attributionText and
            // crossReference. A missing key throws JSONException, which ends the loop and keeps
            // the definitions already added.
            for (int i = 0; i < definitions.length(); ++i) {
                JSONObject object = definitions.getJSONObject(i);
                String text = object.getString("text");
                String partOfSpeech = object.getString("partOfSpeech");
                String attributionText = object.getString("attributionText");
                String crossReference = object.getString("crossReference");
                result.add(new WordDefinition(wordValue, text, partOfSpeech, attributionText, crossReference));
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (result.isEmpty()) {
                result = null;
            }
        } finally {
            // Null if the failure came before this loader opened any connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

}
