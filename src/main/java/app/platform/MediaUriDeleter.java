package app.platform;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.sytetor.zenrador.RecoverableSecurityExceptionCheck;

import java.io.File;
import java.net.URLDecoder;

/**
 * Outcomes: true when a resolver delete returns, the result of file.delete() in the file branch,
 * and false when the path cannot be handled.
 */
public abstract class MediaUriDeleter {
    // Deletes the item behind the Uri through the content resolver. If that
    // fails, falls back to deleting a plain file, or to deleting a Uri rebuilt
    // on the external images prefix.
    public static boolean deleteUri(Context c, Uri deleteUri) {
        try {
            // Returns true once the resolver call returns, whatever row count it reports.
            c.getContentResolver().delete(deleteUri, null, null);
            return true;
        } catch (Exception se) {
            // Before API 29 every exception falls through to the fallbacks below. From 29 on,
            // every exception except the recoverable one does too.
            if (Build.VERSION.SDK_INT >= 29 && RecoverableSecurityExceptionCheck.isRecoverableSecurityException(se))
                throw se; // the caller is expected to recover from this one
        }

        String path = deleteUri.toString();
        try {
            // If decoding throws, path keeps the raw Uri string.
            path = URLDecoder.decode(deleteUri.toString(), "utf-8");
        } catch (Exception e) {}

        final String prefix = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/";
        // Example: ".../images/media/42" splits into "" and "42". A path that ends with the prefix
        // leaves a single piece, because split drops trailing empty strings.
        String[] pieces = path.split(prefix);

        if (pieces.length == 1) {
            // not a media store Uri: treat it as a file path
            String s = deleteUri.toString();
            if (s.startsWith("file://")) {
                s = s.substring(7);
            }
            // This branch works on the raw Uri string, so %20 is the only escape undone here.
            s = s.replace("%20"," ");
            File file = new File(s);
            if (file.exists() && file.canWrite()) {
                boolean deleted = file.delete();
                if (deleted) {
                    // let the media scanner know the file is gone
                    c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    MediaScannerConnection.scanFile(c, new String[]{file.getAbsolutePath()}, null, null);
                }
                return deleted;
            } else {
                return false;
            }
        }

        if (pieces.length == 2) {
            Uri f = deleteUri;

            // something precedes the media prefix: rebuild the Uri from the item id
            if (!pieces[0].isEmpty()) {
                String fileName = pieces[1].split("/")[0];
                String uriString = prefix + fileName;
                f = Uri.parse(uriString);
            }

            // This delete has no try, so its exceptions reach the caller. True is returned
            // whatever it removed.
            c.getContentResolver().delete(f, null, null);
            return true;
        } else {
            // Three or more pieces mean the prefix occurs more than once, and nothing is deleted.
            return false;
        }
    }

}
