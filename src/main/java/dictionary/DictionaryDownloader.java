/*
 * Downloads a word list and its MD5 checksum file from a server into the app's files folder,
 * checks the list against the checksum, and reports progress, success, failure or cancellation to
 * listeners. Static helpers map each DictionaryType to a server URL and a local path for both
 * files. download builds these four strings and starts a DownloadTask, which fetches the checksum
 * and then the list on a background thread and verifies them on the main thread. Any failure
 * deletes the files. The shared instance keeps only the latest task, and addListener,
 * removeListener and getProgress reach that task.
 */
package dictionary;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.zenrador.common.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import dictionary.WordDictionary.DictionaryType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DictionaryDownloader {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static DictionaryDownloader instance;
    /**
     * Null until the first download of a file-backed type. After that it holds the last task
     * started, even once that task has finished, so a listener added later can attach to a task
     * that will send no more callbacks.
     */
    private DownloadTask currentTask = null;
    /**
     * Type given to the latest download call; it is read only inside download.
     */
    private DictionaryType selectedList;

    /**
     * Builds the absolute local path of a type's word list as <files dir>/<dictionary
     * folder>/<list name>, with both names read from string resources. The first switch picks the
     * name. The second returns a path only for the ten file-backed types, and an empty string for
     * ENABLE and every other type, whose filename is still null.
     */
    public static String getDictionaryPath(DictionaryType type, Context context) {
        String folderBase = context.getFilesDir().getPath();
        String dictionariesFolder = context.getString(R.string.dictionary_folder);
        String filename = null;
        switch (type) {
            case SOWPODS:
                filename = dictionariesFolder + File.separator + context.getString(R.string.sowpods_dictionary);
                break;
            case TWL:
                filename = dictionariesFolder + File.separator + context.getString(R.string.twl_dictionary);
                break;
            case SPANISH:
                filename = dictionariesFolder + File.separator + context.getString(R.string.spanish_dictionary);
                break;
            case DUTCH:
                filename = dictionariesFolder + File.separator + context.getString(R.string.dutch_dictionary);
                break;
            case GERMAN:
                filename = dictionariesFolder + File.separator + context.getString(R.string.german_dictionary);
                break;
            case FRENCH:
                filename = dictionariesFolder + File.separator + context.getString(R.string.french_dictionary);
                break;
            case FRENCH_WWF:
                filename = dictionariesFolder + File.separator + context.getString(R.string.french_wwf_dictionary);
                break;
            case ITALIAN:
                filename = dictionariesFolder + File.separator + context.getString(R.string.italian_dictionary);
                break;
            case PORTUGUESE:
                filename = dictionariesFolder + File.separator + context.getString(R.string.portuguese_dictionary);
                break;
            case PORTUGUESE_WWF:
                filename = dictionariesFolder + File.separator + context.getString(R.string.portuguese_wwf_dictionary);
                break;
        }
        switch (type) {
            case SOWPODS:
            case TWL:
            case SPANISH:
            case DUTCH:
            case GERMAN:
            case FRENCH:
            case FRENCH_WWF:
            case ITALIAN:
            case PORTUGUESE:
            case PORTUGUESE_WWF:
                return folderBase + File.separator + filename;
            default:
            case ENABLE:
                return "";
        }
    }


    /**
     * Builds the server URL of a type's word list by joining the dictionary_url resource and the
     * list's file name with File.separator, which is "/" on Android. A type outside the ten listed
     * gets an empty string rather than the null left in retval.
     */
    private static String getDictionaryRelativePath(DictionaryType type,
                                                                    Context context) {
        String retval = null;
        String dictionaryUrl = context.getString(R.string.dictionary_url);
        switch (type) {
            case SOWPODS:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.sowpods_dictionary);
                break;
            case TWL:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.twl_dictionary);
                break;
            case SPANISH:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.spanish_dictionary);
                break;
            case DUTCH:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.dutch_dictionary);
                break;
            case GERMAN:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.german_dictionary);
                break;
            case FRENCH:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.french_dictionary);
                break;
            case FRENCH_WWF:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.french_wwf_dictionary);
                break;
            case ITALIAN:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.italian_dictionary);
                break;
            case PORTUGUESE:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.portuguese_dictionary);
                break;
            case PORTUGUESE_WWF:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.portuguese_wwf_dictionary);
                break;
        }
        switch (type) {
            case SOWPODS:
            case TWL:
            case SPANISH:
            case DUTCH:
            case GERMAN:
            case FRENCH:
            case FRENCH_WWF:
            case ITALIAN:
            case PORTUGUESE:
            case PORTUGUESE_WWF:
                return retval;
        }
        return "";
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static DictionaryDownloader getInstance() {
        if (instance == null) {
            synchronized (DictionaryDownloader.class) {
                if (instance == null) {
                    instance = new DictionaryDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same layout as getDictionaryPath but for the checksum file, which sits beside the
     * list in the same folder. It returns an empty string for ENABLE and any type outside the ten.
     */
    private static String getChecksumPath(DictionaryType type, Context context) {
        String folderBase = context.getFilesDir().getPath();
        String dictionariesFolder = context.getString(R.string.dictionary_folder);
        String filename = null;
        switch (type) {
            case SOWPODS:
                filename = dictionariesFolder + File.separator + context.getString(R.string.sowpods_checksum);
                break;
            case TWL:
                filename = dictionariesFolder + File.separator + context.getString(R.string.twl_checksum);
                break;
            case SPANISH:
                filename = dictionariesFolder + File.separator + context.getString(R.string.spanish_checksum);
                break;
            case DUTCH:
                filename = dictionariesFolder + File.separator + context.getString(R.string.dutch_checksum);
                break;
            case GERMAN:
                filename = dictionariesFolder + File.separator + context.getString(R.string.german_checksum);
                break;
            case FRENCH:
                filename = dictionariesFolder + File.separator + context.getString(R.string.french_checksum);
                break;
            case FRENCH_WWF:
                filename = dictionariesFolder + File.separator + context.getString(R.string.french_wwf_checksum);
                break;
            case ITALIAN:
                filename = dictionariesFolder + File.separator + context.getString(R.string.italian_checksum);
                break;
            case PORTUGUESE:
                filename = dictionariesFolder + File.separator + context.getString(R.string.portuguese_checksum);
                break;
            case PORTUGUESE_WWF:
                filename = dictionariesFolder + File.separator + context.getString(R.string.portuguese_wwf_checksum);
                break;
        }
        switch (type) {
            case SOWPODS:
            case TWL:
            case SPANISH:
            case DUTCH:
            case GERMAN:
            case FRENCH:
            case FRENCH_WWF:
            case ITALIAN:
            case PORTUGUESE:
            case PORTUGUESE_WWF:
                return folderBase + File.separator + filename;
            default:
            case ENABLE:
                return "";
        }
    }

    /**
     * Server URL of a type's checksum file, built like getDictionaryRelativePath but from the
     * checksum resource names.
     */
    private static String getChecksumRelativePath(DictionaryType type,
                                                                  Context context) {
        String retval = null;
        String dictionaryUrl = context.getString(R.string.dictionary_url);
        switch (type) {
            case SOWPODS:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.sowpods_checksum);
                break;
            case TWL:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.twl_checksum);
                break;
            case SPANISH:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.spanish_checksum);
                break;
            case DUTCH:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.dutch_checksum);
                break;
            case GERMAN:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.german_checksum);
                break;
            case FRENCH:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.french_checksum);
                break;
            case FRENCH_WWF:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.french_wwf_checksum);
                break;
            case ITALIAN:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.italian_checksum);
                break;
            case PORTUGUESE:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.portuguese_checksum);
                break;
            case PORTUGUESE_WWF:
                retval =
                        dictionaryUrl + File.separator + context.getString(R.string.portuguese_wwf_checksum);
                break;
        }
        switch (type) {
            case SOWPODS:
            case TWL:
            case SPANISH:
            case DUTCH:
            case GERMAN:
            case FRENCH:
            case FRENCH_WWF:
            case ITALIAN:
            case PORTUGUESE:
            case PORTUGUESE_WWF:
                return retval;
        }
        return "";
    }

    /**
     * A file-backed type counts as installed once its list file exists, and the file also exists
     * while a download is still writing it, before verification.
     */
    public static boolean isInstalled(DictionaryType type, Context context) {
        //ENABLE, ENGLISH_WWF and ENGLISH_SGO always count as installed
        if (type == DictionaryType.ENABLE || type == DictionaryType.ENGLISH_WWF || type == DictionaryType.ENGLISH_SGO) {
            return true;
        }
        File dictionary = new File(getDictionaryPath(type, context));
        return dictionary.exists();
    }

    /**
     * Does nothing until a download has started. The listener joins only the current task, so a
     * later download call leaves it behind on the older task.
     */
    public void addListener(SearchListener listener) {
        if (currentTask != null) {
            currentTask.addListener(listener);
        }
    }

    public void removeListener(SearchListener listener) {
        if (currentTask != null) {
            currentTask.removeListener(listener);
        }
    }

    /**
     * Gives the last percentage the current task published, or 0 when no task has started; the
     * value stays at its final number after the task ends.
     */
    public int getProgress() {
        if (currentTask != null) {
            return currentTask.getProgress();
        } else {
            return 0;
        }
    }

    /**
     * Each call replaces currentTask, and an earlier task keeps running with its own listeners.
     * ENABLE and ENGLISH_WWF have no file, so they report completion at once. Must be called on the
     * main thread, as AsyncTask.execute requires.
     */
    public void download(Context context, DictionaryType type,
                         SearchListener listener) {
        selectedList = type;
        if (selectedList == DictionaryType.ENABLE || selectedList == DictionaryType.ENGLISH_WWF) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        //create directory if not present already
        String dictionaryFolder = context.getString(R.string.dictionary_folder);
        File dictionaryFile = new File(context.getFilesDir(), dictionaryFolder);
        // FileOutputStream in downloadFile needs this folder to exist. The boolean result is
        // ignored because it is also false when the folder is already there.
        dictionaryFile.mkdirs();
        // Server URLs come from the Relative helpers and local targets from the Path helpers. The
        // task takes them in the order dictionary URL, dictionary path, checksum URL, checksum
        // path.
        String dictionaryPath = getDictionaryRelativePath(selectedList, context);
        String checksumPath = getChecksumRelativePath(selectedList, context);
        String dictionaryFullPath =
                getDictionaryPath(selectedList, context);
        String checksumFullPath = getChecksumPath(selectedList, context);
        currentTask =
                new DownloadTask(listener, dictionaryPath, dictionaryFullPath,
                        checksumPath, checksumFullPath);
        // execute uses AsyncTask's serial default executor, so a second download waits until the
        // first finishes its background work.
        currentTask.execute();
    }

    /**
     * One download of a checksum file and a word list. The background thread only writes files;
     * verification, progress storage and every listener callback run on the main thread through
     * onPostExecute, onProgressUpdate and onCancelled.
     */
    static class DownloadTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Holds callbacks for this task alone. It may hold null, since the constructor adds
         * whatever listener download was given, so every loop skips nulls.
         */
        ArrayList<SearchListener> listeners;
        String dictionaryUrl;
        String checksumUrl;
        String dictionaryFile;
        String checksumFile;
        /**
         * Latest percentage, 0 to 100, stored by onProgressUpdate.
         */
        int progress = 0;
        /**
         * Set by markFailed so that onCancelled can report a failed download as onFailed instead
         * of as a plain cancellation.
         */
        boolean failed;
        // Set once this task has opened the dictionary file for writing.
        boolean dictionaryOpened;

        /**
         * url and path are the word list's server URL and local file; url2 and path2 are the
         * checksum's.
         */
        DownloadTask(SearchListener listener, String url, String path,
                     String url2, String path2) {
            listeners = new ArrayList<>();
            addListener(listener);
            dictionaryUrl = url;
            dictionaryFile = path;
            checksumUrl = url2;
            checksumFile = path2;
            failed = false;
        }

        //finds md5 checksum of the given file

        private String computeMd5(InputStream is) throws IOException,
                NoSuchAlgorithmException {
            // Streams the input through MD5 in 1024-byte chunks and writes the 16-byte digest as
            // 32 lowercase hex digits, high nibble first. Masking with 0xF drops the sign
            // extension of negative bytes, so the byte -89 (0xA7) gives "a" then "7". The stream
            // is not closed here.
            final char[] HEX = "0123456789abcdef".toCharArray();
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((bytesRead = is.read(buffer)) != -1) {
                md.update(buffer, 0, bytesRead);
            }
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                sb.append(HEX[(b >> 4) & 0xF]);
                sb.append(HEX[b & 0xF]);
            }
            return sb.toString();
        }

        //reads the md5 checksum from the given file

        private String readChecksum(String checksumFile) throws IOException {
            // Returns only the first line, without its line ending. An empty file gives null,
            // which then fails the comparison in verifyChecksum. To match computeMd5 the digits
            // must be lowercase, with no surrounding spaces.
            String firstLine = "";
            InputStream is = new FileInputStream(checksumFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            firstLine = reader.readLine();
            reader.close();
            is.close();
            return firstLine;
        }

        //verifies the checksum

        private void verifyChecksum(String filePath, String checksum) throws Exception {
            // The stream is closed in finally even when hashing throws. A mismatch surfaces as a
            // plain Exception, which onPostExecute handles as a failure.
            InputStream is = new FileInputStream(filePath);
            String fileChecksum;
            try {
                fileChecksum = computeMd5(is);
            } finally {
                is.close();
            }
            if (!fileChecksum.equals(checksum)) {
                throw new Exception("MD5 Checksums don't match!");
            }
        }


        void addListener(SearchListener listener) {
            listeners.add(listener);
        }

        /**
         * Removes only the first equal entry, so a listener added twice stays registered once.
         */
        void removeListener(SearchListener listener) {
            listeners.remove(listener);
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Fetching the checksum first means a failure there leaves any installed list
            // untouched, because dictionaryOpened is still false. Any exception deletes the
            // partial files and cancels through markFailed, so onCancelled follows instead of
            // onPostExecute.
            try {
                downloadFile(checksumUrl, checksumFile, false);
                downloadFile(dictionaryUrl, dictionaryFile, true);
            } catch (Exception e) {
                new File(checksumFile).delete();
                // Only a list this task began to overwrite is removed; an older whole list stays.
                if (dictionaryOpened) {
                    new File(dictionaryFile).delete();
                }
                markFailed();
            }
            return null;
        }

        /**
         * Copies one URL to outputFile and overwrites any file already there. The first connection
         * only supplies the expected length; the body is read through a second stream opened on
         * the same URL.
         */
        void downloadFile(String url, String outputFile, boolean updateProgress)
                throws IOException {
            int count;
            URL grammarUrl = new URL(url);
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(grammarUrl.openConnection());
            urlConnection.connect();
            // This is -1 when the server sends no length, which turns off progress below.
            int fileLength = urlConnection.getContentLength();
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
            InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(grammarUrl));
            try {
                OutputStream output = new FileOutputStream(outputFile);
                // Sets the flag only when this call writes the dictionary path. The checksum call
                // leaves it unchanged, and the OR keeps it true once set.
                dictionaryOpened |= outputFile.equals(dictionaryFile);
                try {
                    long total = 0;
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (updateProgress && fileLength > 0) {
                            // total is a long, so total * 100 does not overflow on large files.
                            // With 2048 bytes expected, 512 read publishes 512 * 100 / 2048 = 25.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                        // Checked after each chunk is written, so a cancelled task stops after at
                        // most one more 1024-byte read, and the bytes already written stay in the
                        // file.
                        if (isCancelled()) {
                            break;
                        }
                    }
                    output.flush();
                } finally {
                    // output and input each close in their own finally, so a failed write still
                    // releases both.
                    output.close();
                }
            } finally {
                input.close();
            }
        }

        int getProgress() {
            return progress;
        }

        /**
         * cancel(true) also interrupts the background thread. While doInBackground runs, this
         * makes AsyncTask call onCancelled instead of onPostExecute.
         */
        protected void markFailed() {
            failed = true;
            cancel(true);
        }

        /**
         * Runs on the main thread only after doInBackground ended without failing. A matching
         * checksum keeps the list, deletes the checksum file and calls onComplete on each
         * listener. A mismatch or read error deletes both files, so the type no longer counts as
         * installed.
         */
        protected void onPostExecute(Void v) {
            try {
                String checksum = readChecksum(checksumFile);
                verifyChecksum(dictionaryFile, checksum);
                File checksum_file = new File(checksumFile);
                checksum_file.delete();
                // size is read once, so a listener added during a callback is not called in this
                // pass.
                for (int i = 0, size = listeners.size(); i < size; i++) { SearchListener listener = listeners.get(i); if (listener != null) { listener.onComplete(); } }
            } catch (Exception e) {
                File checksum_file = new File(checksumFile);
                if (checksum_file.exists()) {
                    checksum_file.delete();
                }
                File dict_file = new File(dictionaryFile);
                if (dict_file.exists())
                    dict_file.delete();
                markFailed();
                // the task has finished, so cancel no longer calls onCancelled: report the failure here
                onCancelled();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Stored so that getProgress can give a late caller the current percentage before its
            // first onProgress.
            this.progress = progress[0];
            for (int i = 0, size = listeners.size(); i < size; i++) { SearchListener listener = listeners.get(i); if (listener != null) { listener.onProgress(progress[0]); } }
        }

        @Override
        protected void onCancelled() {
            // Reached after a cancel during the run, or directly from onPostExecute. For each
            // listener, failed selects onFailed over onCancelled.
            for (int i = 0, size = listeners.size(); i < size; i++) {
                SearchListener listener = listeners.get(i);
                if (listener != null) { if (failed) { listener.onFailed(); } else { listener.onCancelled(); } }
            }
        }
    }
}
