package board.recognition;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

/**
 * Utility functions for recognizing a tile image
 */
public abstract class TileImageUtils {

  /**
   * Runs the pattern check on the top right quarter of the image and returns its negation.
   */
  public static boolean hasLetterStrokes(Bitmap image) {
    int w = (int)(image.getWidth() * 0.50);  // Only want the top right quarter
    int h = (int)(image.getHeight() * 0.50);
    int[] pixels = new int[w * h];
    // The window ends width/20 short of the right edge. For a 64-pixel tile, w = 32 and right = 64
    // - 32 - 3 = 29, giving columns 29..60.
    int right = image.getWidth() - w - (image.getWidth()/20);
    int top = 0;
    image.getPixels(pixels, 0, w, right, top, w, h);

    // The bounds cover the whole window. With the strong cutoff, every channel must exceed 200 to
    // count.
    int[] mask = cleanMask(pixels, w, h, 0, 0, w, h, true);
    boolean veryWhite = looksLikeLetter(mask, w, h);
    return !veryWhite;
  }

  /**
   * Turns near-white pixels inside the given bounds black and all others white, then
   * keeps only the regions flood filled from black pixels on the middle row.
   * @param pixels Input is an array of pixels
   * @return Returns an array of pixels.
   */
  public static int[] cleanMask(int[] pixels, int w, int h, int left, int top, int right, int bottom, boolean strongOnly) {
    // The result is inverted: near-white source pixels become BLACK. The bounds are inclusive. A
    // cutoff of 55 requires channels above 200, and a cutoff of 25 requires channels above 230.
    int size = w * h;
    int[] work = new int[size];
    int cutoff = strongOnly ? 55 : 25;

    for( int i = 0; i < w; i++ ) {
      for( int j = 0; j < h; j++ ) {
        int indx = j * w + i;
        boolean outOfBounds = ( i < left || i > right || j < top || j > bottom );
        if ( outOfBounds ) {
          work[indx] = Color.WHITE;
        } else {
          int sr = Color.red(pixels[indx]);
          int sg = Color.green(pixels[indx]);
          int sb = Color.blue(pixels[indx]);

          if (sr > 255 - cutoff && sg > 255 - cutoff && sb > 255 - cutoff)
            work[indx] = Color.BLACK;
          else
            work[indx] = Color.WHITE;
        }
      }
    }

    // Flood fill from the black pixels between 15% and 85% of the middle row.
    boolean[] visited = new boolean[w * h];
    // The visited map accumulates across fills. Each fill that reaches fewer than 3% of the area
    // is discarded.
    for( int x = (int)(w * 0.15); x < w * 0.85; x++ ) {
      int irepC = (h / 2) * w + x;
      // Only BLACK or WHITE are written, so red 0 means black.
      if ( Color.red(work[irepC]) == 0 ) {
        visited = floodFill(work, w, h, visited, x, h / 2);
      }
    }

    // Set any pixels *not* marked as visited to white.
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        int idx = (y * w + x);
        if (!visited[idx])
          work[idx] = Color.WHITE;
      }
    }

    return work;
  }

  private static boolean[] floodFill(int [] img, int w, int h,
                              boolean[] visited, int x, int y)
  {
    // The fill marks a copy, so a region that is too small can be dropped by returning the
    // untouched map. For a 32x32 image the minimum is 30 pixels.
    boolean[] clone = visited.clone();
    int min_pixels = (int)(w * h * 0.03);
    int pixelCount = 0;
    Stack<Integer> stack = new Stack<Integer>();
    int startIdx = y * w + x;
    stack.push(startIdx);
    while( !stack.isEmpty() ) {
      // Pixels are marked when popped, not when pushed. A pixel can therefore be pushed and
      // counted more than once.
      pixelCount++;
      int indx = stack.pop();
      int indX = indx % w;
      int indY = indx / w;
      int pos = indY * w + indX;
      clone[pos] = true;

      // check row above
      if ( indY > 0 ) {
        int other = (indY-1)*w + indX;
        if ( !clone[other] && Color.blue(img[other]) == 0 )
          stack.push(other);
      }

      // check row below
      if ( indY + 1 < h-1 ) {
        int other = (indY+1)*w + indX;
        if ( !clone[other] && Color.blue(img[other]) == 0 )
          stack.push(other);
      }

      // check left
      if ( indX > 0 ) {
        int other = indY * w + indX-1;
        if ( !clone[other] && Color.blue(img[other]) == 0 )
          stack.push(indY * w + indX-1);
      }

      // check right
      if ( indX + 1 < w-1 ) {
        int other = indY * w + indX+1;
        if ( !clone[other] && Color.blue(img[other]) == 0 )
          stack.push(indY * w + indX+1);
      }
    }

    // If only a few pixels were filled, keep the previous map.
    if ( pixelCount < min_pixels )
      return visited;

    return clone;
  }

  /**
   * Checks for black pixels on the middle row between 10% and 75% of the width.
   * @param image mask pixels
   * @param w Width of image to read
   * @param h Height of image to read
   * @return true if there are no black pixels along that part of the row
   */
  public static boolean isDotTile(int[] image, int w, int h) {
    // For example, w = 40 checks columns 4 through 30 inclusive.
    int start = (int)(0.10 * w);
    int stop  = (int)(0.75 * w);
    int halfHigh = h / 2;
    for( int i = start; i <= stop; i++ ) {
      if ( isBlackPixel(image, w, h, i, halfHigh) )
        return false;
    }
    return true;
  }

  /**
   * The sample points need an image at least 26 wide and 7 high. recognizeTile passes a 32x32
   * copy.
   */
  public static boolean isPremiumTile(Bitmap img) {
    int count = 0;
    if (isBlueAt(img, 5, 4))  count++;
    if (isBlueAt(img, 6, 4))  count++;
    if (isBlueAt(img, 12, 4)) count++;
    if (isBlueAt(img, 18, 4)) count++;
    if (isBlueAt(img, 24, 4)) count++;
    if (isBlueAt(img, 25, 4)) count++;
    if (isBlueAt(img, 6, 6))  count++;
    if (isBlueAt(img, 18, 6)) count++;
    if (isBlueAt(img, 25, 6)) count++;

    // true when fewer than two of the sample points are blue
    return count < 2;
  }

  /**
   * Finds the bounding box of the black pixels, then requires a black/white/black
   * run down a column near its center and a black/white/black run across a row
   * near its middle.
   *
   * @param mask pixels that are either black or white
   * @param w Width of image to read
   * @param h Height of image to read
   *
   * @return true if both patterns are found
   */
  private static boolean looksLikeLetter(int[] mask, int w, int h) {
    // Bounding box of the black pixels; the minimums start at 85% of each dimension.
    int darkMinX = (int)(w * 0.85);
    int darkMinY = (int)(h * 0.85);
    int darkMaxX = 0;
    int darkMaxY = 0;
    for( int i = 0; i < h; i++ ) {
      for( int j = 0; j < w; j++ ) {
        int indx = i * w + j;
        if (Color.red(mask[indx]) == 0) {
          if (j < darkMinX) darkMinX = j;
          if (j > darkMaxX) darkMaxX = j;
          if (i < darkMinY) darkMinY = i;
          if (i > darkMaxY) darkMaxY = i;
        }
      }
    }

    // The box must cover at least a quarter of the height.
    int blockHigh = darkMaxY - darkMinY + 1;
    // For example, h = 32 needs a box at least 8 rows high.
    if (blockHigh < h * 0.25)
      return false;

    // Vertical check at the center column, or the column just left of it.
    int x = darkMinX + (darkMaxX - darkMinX + 1) / 2;
    if ( !isCrossShape(mask, w, h, darkMinY, darkMaxY, x, blockHigh) &&
         !isCrossShape(mask, w, h, darkMinY, darkMaxY, x-1, blockHigh) ) {
      return false;
    }

     // Horizontal check across the middle row: black, white, then black to the end.
     int centerY = darkMinY + blockHigh/2 - 1;
     int start = darkMinX;
     boolean badInside = false;
     boolean lastDark = false;
     boolean crossed = false;
     // White is allowed only at the start column before the first black pixel, and at the last
     // column once the second black run has begun.
     for( x = start; x <= darkMaxX; x++ ) {
         boolean isDark = isBlackPixel(mask, w, h, x, centerY);
         if (badInside) {
           if ( !isDark && x != darkMaxX ) {
             return false;
           }
         } else if (lastDark) {
           if ( isDark ) {
             badInside = true;
           }
         } else if (crossed) {
           if ( !isDark ) {
             lastDark = true;
           }
         } else if ( isDark ) {
           crossed = true;
         } else if ( x != start ) {
           return false;
         }
     }
     return (lastDark && badInside);
  }

  /**
   * Same state order as the row check, but down one column. condiff counts the white rows of the
   * gap. For example, blockHigh 20 needs at least 9 gap rows.
   */
  private static boolean isCrossShape(int [] image, int w, int h,
                              int darkMinY, int darkMaxY, int x, int blockHigh) {

    boolean topDark = false;
    boolean inGap = false;
    boolean bottomDark = false;
    int condiff = 0;
    for( int y = darkMinY; y <= darkMaxY; y++ ) {
       boolean isDark = isBlackPixel(image, w, h, x, y);
       if ( bottomDark ) {
         if ( !isDark && y != darkMaxY )
           return false;
       } else if ( inGap ) {
         if ( isDark )
           bottomDark = true;
         else
           condiff++;
       } else if ( topDark ) {
         if ( !isDark ) {
           condiff++;
           inGap = true;
         }
       } else if ( isDark ) {
         topDark = true;
       } else if ( y != darkMinY ) {
         return false;
       }
    }

    // A black run, a white gap of about half the height or more, then black
    // down to the end.
    return ( inGap && bottomDark && condiff >= .50*blockHigh - 1.0 );
  }

  /**
   * @param img Input pixels array must have at least y*w + x elements
   * @return true if the pixel is opaque black
   */
  public static boolean isBlackPixel(int[] img, int w, int h, int x, int y) {
    // There is no bounds check, so x must be below w and y below h.
    int pixel = img[(y * w) + x];
    return (pixel == Color.BLACK);
  }

  public static boolean isBlueAt(Bitmap img, int x, int y) {
    int pixel = img.getPixel(x, y);
    int sr = Color.red(pixel);
    int sg = Color.green(pixel);
    int sb = Color.blue(pixel);

    // All ranges are inclusive, and each channel is tested separately.
    return ((sr >= 38 && sr <= 70) && (sg >= 80 && sg <= 122) && (sb >= 140 && sb <= 203));
  }
}
