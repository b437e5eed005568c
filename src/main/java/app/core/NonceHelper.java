/*
 * Fetches an integer nonce over HTTP and derives a hex hash from two integers. fetchNonce opens
 * the URL through Firebase Performance instrumentation, joins the response lines and parses them
 * as an int; a non-200 status or any other failure surfaces as a checked Exception the method does
 * not declare. computeNonceHash joins the hex forms of its two arguments around a fixed string,
 * Base64-encodes that text and hashes the Base64 output with SHA-512.
 */
package app.core;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class NonceHelper {
    public static String computeNonceHash(int cached, int expected) {
        // Example: cached 255 and expected 16 give "ff" and "10" on either side of the fixed
        // string.
        String hex = Integer.toHexString(cached);
        String secret = "NONCE_SALT_PLACEHOLDER";
        String hex2 = Integer.toHexString(expected);
        // getBytes() without an argument uses the platform default charset, unlike the explicit
        // UTF-8 in calculateSHA512.
        return calculateSHA512(android.util.Base64.encodeToString((hex + secret + hex2).getBytes(), Base64.NO_WRAP));
    }

    private static String calculateSHA512(final String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] messageDigest = md.digest(message.getBytes(Charset.forName("UTF-8")));
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toString((aMessageDigest & 0xff) + 0x100, 16).substring(1));
            // The whole hex string is reversed character by character, so the result differs from
            // a plain SHA-512 hex digest of the same input.
            return hexString.reverse().toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null when SHA-512 is unavailable, and computeNonceHash passes that null on
            // to its caller.
            return null;
        }
    }

    public static int fetchNonce(String url) {
        InputStream is = null;
        BufferedReader br = null;
        String line;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // Lines are joined without separators, so the body must be one decimal int with no
                // surrounding whitespace, or parseInt throws and the catch below replaces it.
                return Integer.parseInt(sb.toString());
            } else {
                Log.w("Remote WWF", "Error fetching nonce");
                throw new Exception();
            }
        } catch (Exception e) {
            throw sneakyThrow(new Exception());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException ignored) {
            }

            // Disconnect runs in finally, so the connection is released on both success and
            // failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
