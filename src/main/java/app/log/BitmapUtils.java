package app.log;

import app.scoring.GameType;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import dictionary.WordDictionary.DictionaryType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static utility methods for Android {@link android.graphics.Bitmap} and
 * similar poorly-encapsulated read-only APIs.
 * Also hosts scanner training file I/O ({@code user_training_*} files).
 */
public abstract class BitmapUtils
{
    /** The base folder on external storage. */
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/SampleStudio";

    /** The app's folder inside the base folder. */
    public static final String zenradorDir = baseDir + "/Zenrador";
    
    /**
     * Saves a image into the internal storage. Saved files are private
     * to the user.
     * @param context - the application context, typically the activity
     * @param filename - the name of the file for the image to save
     * @param image - the bitmap image to be saved
     * @return true if the save operation was successful
     */
    public static boolean savePng(Context context, String filename,
            Bitmap image)
    {
        // The check is case-sensitive and only looks at the name, so "x.PNG" is rejected and
        // nothing is written.
        if (!filename.endsWith(".png")) {
            DebugLog.log("Filename must contain .png extention");
            return false;
        }
        try {
            // MODE_PRIVATE replaces any existing file of the same name in the app's internal
            // storage.
            FileOutputStream fos = context.openFileOutput(
                    filename, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 is ignored by compress.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Saves character sample data for a character to use for template matching.
     * The characters grid density data is appended to a file in the internal
     * storage of the application.
     * @param gameType - The game type.
     * @param language - The current language.
     * @param activity - The current activity context.
     * @param character - The current character.
     * @param density - The array of the character's grid densities.
     */
    public static void saveTrainingData(GameType gameType, DictionaryType language,
                                        Context activity, char character, int[] density)
    {
        // Any IOException is swallowed, so a failed write leaves the caller with no signal and the
        // sample is lost.
        FileOutputStream fos = null;
        try {
            // The file name is built from enum ordinals, so reordering GameType or DictionaryType
            // points at a different file and leaves earlier training data unread.
            fos = activity.openFileOutput(String.format(Locale.US, "user_training_%d_%d.txt",
                    gameType.ordinal(), language.ordinal()), Context.MODE_APPEND);
            // Each call appends one line such as "a [12, 0, 40]", the format parseSamples reads
            // back.
            OutputStreamWriter os = new OutputStreamWriter(fos);
            StringBuilder sb = new StringBuilder();
            sb.append(character);
            sb.append(" [");
            for (int value : density)
                sb.append(value).append(", ");
            // This drops the trailing ", " after the last value. With an empty density array it
            // removes the " [" instead, giving "a]".
            sb.delete(sb.length() - 2, sb.length());
            sb.append("]\n");
            os.write(sb.toString());
            os.flush();

            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {}
            }
        }
    }
    
    /**
     * Counts the percentage of dark pixels within the given coordinates.
     * @param image - the image in an array of integers
     * @param width - the width of the image
     * @param height - the height of the image
     * @param start_x - the start x coordinate (inclusive)
     * @param stop_x - the end x coordinate (inclusive)
     * @param start_y - the start y coordinate (inclusive)
     * @param stop_y - the end y coordinate (inclusive)
     * @return the ratio of dark pixels to total pixels
     */
    public static float darkRatio(int image[], int width, int height,
                                  int start_x, int stop_x, int start_y, int stop_y)
    {
        // The loops treat both stop bounds as inclusive. The caller must keep start <= stop on
        // both axes, or total stays 0 and the result is NaN.
        int total = 0;
        int darkcnt = 0;
        for (int x = start_x; x < stop_x + 1; x++) // iterate over the zone
            for (int y = start_y; y < stop_y + 1; y++)
                if (Color.red(image[y * width + x]) == 0) {
                    darkcnt++;
                    total++;
                }
                else
                    total++;
                    
        return (float)darkcnt / total;
    }
    
    /**
     * Calculates an inSampleSize value from the ratio of the image's smaller
     * side to the matching requested dimension.
     * 
     * @param options An options object with out* params already populated (run through a
     * decode* method with inJustDecodeBounds==true
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // No downsampling happens when the image already fits within both requested dimensions.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                final int widthRatio = Math.round((float) height / reqHeight);
                inSampleSize = widthRatio;
            } else {
                final int heightRatio = Math.round((float) width / reqWidth);
                inSampleSize = heightRatio;
            }
        }
        return inSampleSize;
    }
    
    /**
     * Deletes all the scanner asset files.
     * @param context - the current activity context
     */
    public static void deleteTileFiles(Context context)
    {
        // fileList names only the app's internal files, and any name containing either marker is
        // deleted.
        String[] files = context.fileList();
        for (String filename : files)
            if (filename.contains("UBoardTile") || filename.contains("URackTile"))
                context.deleteFile(filename);
    }
    
    /**
     * Decode and sample down a bitmap resource to the requested width and
     * height.
     * 
     * @param context The current context
     * @param imageUri The URI location of the file to decode
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect
     * ratio, or null if decoding failed
     */
    public static Bitmap decodeSampledBitmap(Context context,
            Uri imageUri, int reqWidth, int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options dimensionOptions = new BitmapFactory.Options();
        InputStream record = null;
        try {
            // openInputStream may return null for some providers, and this method then returns
            // null.
            record = context.getContentResolver().openInputStream(imageUri);
            if (record == null)
                return null;
            // The bounds-only pass returns no bitmap and fills in just outWidth and outHeight.
            dimensionOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(record, null, dimensionOptions);
    
            // Calculate inSampleSize
            dimensionOptions.inSampleSize = calculateInSampleSize(
                    dimensionOptions, reqWidth, reqHeight);
            
            // Decode actual sampled image
            record.close();
            // The first stream was consumed by the bounds pass, so the real decode needs a fresh
            // stream.
            record = context.getContentResolver().openInputStream(imageUri);
            dimensionOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(record, null, dimensionOptions);
        } catch (Exception e) {
            // Any failure, including a missing URI or a security error, becomes a null result.
            return null;
        } finally {
            if (record != null) {
                try {
                    record.close();
                } catch (IOException e) {}
            }
        }
    }
    
    /**
     * Creates a bitmap from an array of pixel values.
     * @param pixels array of pixel values
     * @param width the width of the bitmap
     * @param height the height of the bitmap
     * @return a bitmap
     */
    public static Bitmap createBitmapFromPixels(int pixels[], int width, int height)
    {
        // pixels must hold at least width * height row-major entries, or setPixels throws.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmp;
    }

    /**
     * Computes how many pixels to cut off the bitmap, based on the
     * bitmap's orientation and the activity's bottom and right insets.
     *
     * @param bitmapToCrop the bitmap to crop; used only for its size.
     * @param screenInsets the activity's screen insets.
     * @return the number of pixels cut off the image. Never negative.
     */
    public static int computeOffset(Bitmap bitmapToCrop, ScreenInsets screenInsets)
    {
        int bitmapWidth = bitmapToCrop.getWidth();
        int bitmapHeight = bitmapToCrop.getHeight();
        int rightInset = screenInsets.getRightInset();
        int bottomInset = screenInsets.getBottomInset();

        // A square bitmap counts as landscape here, unlike isLandscape, which needs width strictly
        // greater than height.
        boolean isLandscape = bitmapHeight <= bitmapWidth;
        int offset;
        if (isLandscape ? bottomInset > rightInset : bottomInset <= rightInset) {
            offset = bitmapWidth - bottomInset;
        } else {
            offset = bitmapHeight - bottomInset;
        }

        // A negative result is clamped to 0 so callers never get a negative crop.
        return Math.max(0, offset);
    }

    /**
     * The sampling grid density of a tile image.
     * @param bitmap - the bitmap
     * @param gridSize - the grid dimension.
     * @return an array of grid densities and aspect ratio
     */
    public static int[] getPixelFeatures(Bitmap bitmap, int gridSize)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels[] = new int[width * height];
        // The pixels are copied row-major with a stride equal to the width, which is the indexing
        // computeGridDensities expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        return computeGridDensities(pixels, width, height, gridSize);
    }

    /**
     * Finds the bounding rectangle of the dark pixels of the character and
     * samples the dark pixel density of each cell of a grid laid over it.
     * @param pixels - the image pixels
     * @param width - the image width
     * @param height - the image height
     * @param gridSize - the grid dimension
     * @return an array of grid densities, followed by the width share of
     * the bounding rectangle.
     */
    public static int[] computeGridDensities(int[] pixels, int width, int height, int gridSize)
    {
        // The bounds start inverted so that the first dark pixel sets all four. bottommost ends as
        // the smallest dark row index and topmost as the largest.
        int bottommost = height - 1;
        int leftmost = width - 1;
        int topmost = 0;
        int rightmost = 0;
        // left most column, bottom most row, right most column, top most row
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (Color.red(pixels[y * width + x]) == 0)
                {
                    if (x < leftmost) leftmost = x;
                    if (x > rightmost) rightmost = x;
                    if (y < bottommost) bottommost = y;
                    if (y > topmost) topmost = y;
                }

        int artWidth = rightmost - leftmost + 1;
        int artHeight = topmost - bottommost + 1;
        // zone size is the bounding rectangle divided by gridSize
        float xDelta = artWidth / (float) gridSize;
        float yDelta = artHeight / (float) gridSize;
        // The extra final slot holds the width share of the bounding box.
        int densities [] = new int[gridSize*gridSize+1];
        // for each sample zone of the grid
        for (int y = 0; y < gridSize; y++)
            for (int x = 0; x < gridSize; x++) {
                // calculate the boundaries of the rectangular sample zone
                int start_x = (int)(leftmost + x * xDelta);
                int stop_x = (int)(leftmost + (x + 1) * xDelta - 1);
                int start_y = (int)(bottommost + y * yDelta);
                int stop_y = (int)(bottommost + (y + 1) * yDelta - 1);
                // ratio of dark pixels in the zone
                float dark = 1;
                // A zone that truncates to empty counts as fully dark (100).
                if (start_x <= stop_x && start_y <= stop_y)
                    dark = darkRatio(pixels, width, height, start_x, stop_x, start_y, stop_y);
                // Each density is a whole percent from 0 to 100, truncated.
                densities[y * gridSize + x] = (int)(dark*100);
            }
        // For example, a box 20 wide and 30 tall gives 20 / 50 * 100 = 40.
        densities[gridSize*gridSize] = (int)(artWidth / (float)(artWidth + artHeight) * 100);
        return densities;
    }

    /**
     * Returns the size of the screen, including system UI elements
     * like the top notification bar and bottom navigation bar.
     * @param context - the application context
     * @return the screen dimensions as a point; x being the width, y being the height
     */
    public static Point getScreenSize(Context context)
    {
        Point realSize = new Point(0, 0);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(realSize);

        Point displaySize = BitmapUtils.getDisplaySize(context);

        // Each axis takes the larger of the real display size and the app-area size, so system
        // bars are included.
        int screenWidth  = Math.max(displaySize.x, realSize.x);
        int screenHeight = Math.max(displaySize.y, realSize.y);

        return new Point(screenWidth, screenHeight);
    }

    /**
     * Returns the size of the screen not including system UI elements
     * like the top notification bar and bottom navigation bar.
     * @param context - the application context
     * @return the screen dimensions as a point; x being the width, y being the height
     */
    public static Point getDisplaySize(Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Checks if the Image URI exceeds the size of the display.
     * @param context - the application context
     * @param imageUri - the image URI location
     * @return true if the size of the image exceeds the size of the screen
     */
    public static Boolean isLargerThanScreen(Context context, Uri imageUri)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final int newHeight;
        final int newWidth;
        final BitmapFactory.Options dimensionOptions = new BitmapFactory.Options();
        try {
            InputStream record = context.getContentResolver().openInputStream(imageUri);
            if (record == null)
                return false;
            dimensionOptions.inJustDecodeBounds = true;
            // If the header can't be decoded, outWidth and outHeight are -1 and the method returns
            // false.
            BitmapFactory.decodeStream(record, null, dimensionOptions);
            newWidth = dimensionOptions.outWidth;
            newHeight = dimensionOptions.outHeight;
            try {
                record.close();
            } catch (IOException e) {}
        } catch (Exception e) {
            return false;
        }

        Point dimensions = getScreenSize(context);
        int width = dimensions.x;
        int height = dimensions.y;

        // Both image sides must exceed both screen sides, so orientation doesn't matter. A
        // 3000x2500 image on a 1080x2340 screen is larger, but a 3000x2000 one is not.
        return newWidth > width && newWidth > height
                && newHeight > width && newHeight > height;
    }

    /**
     * Checks if the given bitmap is in landscape format.
     * @param bitmap - a bitmap
     * @return true is the given bitmap is in landscape format
     */
    public static boolean isLandscape(Bitmap bitmap)
    {
        return bitmap.getWidth() > bitmap.getHeight();
    }

    /**
     * Scales the bitmap so that its long side is equal to maxDimension while
     * maintaining its aspect ratio.
     * @param bitmap - a bitmap to scale
     * @param maxDimension - the maximum long dimension size
     * @return the scaled bitmap, or the given bitmap if no scaling was needed
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxDimension)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // If the image is in portrait or square format and needs scaling down
        if (height > maxDimension && height >= width)
        {
            // The width is truncated. For example, 3000x4000 with a maxDimension of 2000 gives
            // 1500x2000.
            float ratio = width / (float)height;
            width = (int) (maxDimension * ratio);
            height = maxDimension;
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // If the image is in landscape format and needs scaling down
        else if (width > maxDimension && width > height)
        {
            float ratio = height / (float)width;
            height = (int) (maxDimension * ratio);
            width = maxDimension;
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        return bitmap;
    }

    /**
     * Scales the bitmap by giving the new width and height. Note that
     * this can change the aspect ratio of the bitmap if given values
     * that do not have the same aspect ratio as the original bitmap.
     *
     * @param bitmap - a bitmap to scale
     * @param newWidth - the new width of the bitmap
     * @param newHeight - the new height of the bitmap
     * @return the scaled bitmap; may or may not be the same object passed in
     * @see {@link android.graphics.Bitmap#createScaledBitmap}
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight)
    {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
    
    /**
     * Decode a bitmap without scaling it to the screen's pixel density.
     * 
     * @param context The current context
     * @param imageUri The location of the image
     * 
     * @return An unscaled bitmap, or null if decoding failed
     */
    public static Bitmap decodeUnscaled(Context context, Uri imageUri)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, decoding could scale the pixel size for the screen density, and the pixel
        // features depend on the true size.
        options.inScaled = false;
        try {
            // The returned stream is passed straight to decodeStream, so failures and null streams
            // both come back as null.
            InputStream in = context.getContentResolver().openInputStream(imageUri);
            if (in == null)
                return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            try {
                in.close();
            } catch (IOException e) {}
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    // ── Scanner training data ─────────────────────────────────────────

    /**
     * Loads letter samples from an asset file. Each entry is a letter and
     * its grid density data for use as a {@link LetterCandidate}.
     * @param context The context.
     * @param filename The filename of the asset to load.
     * @return List of {@link LetterCandidate}s
     */
    public static List loadAssetSamples(Context context, String filename)
    {
        List samples = new ArrayList();

        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(filename));
            reader = new BufferedReader(isr);
            // parseSamples returns whatever lines it parsed before any failure, so a bad asset
            // yields a partial list rather than none.
            List assetData = parseSamples(reader);
            if (assetData != null)
                samples.addAll(assetData);
            reader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // ignore close failures and return the built samples
            if (reader != null) {
                try {
                    // The reader may already be closed here. A second close of a BufferedReader
                    // has no effect.
                    reader.close();
                } catch (IOException e) {}
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {}
            }
        }

        return samples;
    }

    /**
     * Loads a subset of the samples described in the file, corresponding
     * to a set of given letters. Entries are organized on one
     * per line, with the first char being the letter described by the entry.
     * @param context The context.
     * @param filename The filename of the asset to load.
     * @param letterSubset a list of letters used to populate the list
     * @return List of {@link LetterCandidate}s
     */
    public static List loadAssetSamplesFiltered(Context context, String filename, ArrayList letterSubset)
    {
        List samples = new ArrayList();
        List unfiltered = loadAssetSamples(context, filename);
        for (Object item : unfiltered)
        {
            LetterCandidate c = (LetterCandidate)item;
            // contains uses equals, so letterSubset must hold the same boxed type that getLetter
            // returns.
            if (letterSubset.contains(c.getLetter()))
                samples.add(c);
        }
        return samples;
    }

    /**
     * Parses a list of {@link LetterCandidate}s from a reader.
     * @param reader the reader to parse the lines from
     * @return a list of letter candidates (maybe empty)
     */
    private static List parseSamples(BufferedReader reader)
    {
        List samples = new ArrayList();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // The layout must match saveTrainingData: the letter at index 0, the values from
                // index 3, and the closing "]" dropped. readLine has already removed the newline.
                char letter = line.charAt(0);
                String strdata = line.substring(3, line.length() - 1);
                String [] rawData = strdata.split(", ");
                int [] values = new int[rawData.length];
                for (int i = 0; i < rawData.length; i++)
                    values[i] = Integer.parseInt(rawData[i]);
                LetterCandidate ltr = new LetterCandidate(letter, values);
                samples.add(ltr);
            }
        }
        catch (NumberFormatException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }

        return samples;
    }

    /**
     * Retrieves the training data from internal storage.
     * @param context the current activity context
     * @param gameType - Game type
     * @param language - The current language
     *
     * @return array lists of all saved grid densities
     */
    public static List loadTrainingSamples(Context context,
                                           GameType gameType, DictionaryType language)
    {
        List samples = new ArrayList();

        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            isr = new InputStreamReader(context.openFileInput(String.format(Locale.US, "user_training_%d_%d.txt",
                    gameType.ordinal(), language.ordinal())));
            reader = new BufferedReader(isr);
            List userTrained = parseSamples(reader);
            if (userTrained != null)
                samples.addAll(userTrained);
        }
        catch (FileNotFoundException e) { } // catches missing files
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {}
            }
        }

        return samples;
    }

    /**
     * Loads a subset of samples from the internal storage.
     * @param context - the current activity context
     * @param gameType - the game type
     * @param language - the current language
     * @param subset - a list of characters used to filter the loaded samples
     *
     * @return array lists of filtered saved grid densities
     */
    public static List loadFilteredTrainingSamples(Context context,
                                                   GameType gameType, DictionaryType language,
                                                   ArrayList subset)
    {
        List samples = new ArrayList();
        List unfiltered = loadTrainingSamples(context, gameType, language);
        for (Object item : unfiltered)
        {
            LetterCandidate c = (LetterCandidate)item;
            // contains uses equals, so subset must hold the same boxed type that getLetter
            // returns.
            if (subset.contains(c.getLetter()))
                samples.add(c);
        }
        return samples;
    }

    /**
     * Clears all the training data files from the internal storage of
     * the application.
     * @param context The context.
     * @return true if any training files were deleted
     */
    public static boolean deleteTrainingFiles(Context context)
    {
        boolean deleted = false;

        String [] files = context.fileList();
        for (String filename : files) {
            // The result is true when any name matches, whatever deleteFile returns.
            if (filename.startsWith("user_training_")) {
                context.deleteFile(filename);
                deleted = true;
            }
        }

        return deleted;
    }
}
