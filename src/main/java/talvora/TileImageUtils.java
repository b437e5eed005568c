package talvora;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

import app.log.ScreenInsets;

public abstract class TileImageUtils {
	//Generates a binarized copy of the image; only dark areas inside the given rectangle
	//that connect to rows 18-19 stay black.
	public static Bitmap cropAndBinarize(Bitmap image, int x1, int y1, int x2, int y2) {
		int i, j;
		int width = image.getWidth();
		int height = image.getHeight();

		Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		for (i = 0; i < width; i++) {
			for (j = 0; j < height; j++) {
				int color;
				int pixel = image.getPixel(i, j);
				// The rectangle is inclusive and pixels outside it become white. Inside it, a
				// pixel is black only when both red and blue are below 190.
				if ((i < x1) || (i > x2) || (j < y1) || (j > y2)) {
					color = 255;
				} else {
					int b = Color.blue(pixel);
					int r = Color.red(pixel);
					
					if ((b < 190) && (r < 190)) {
						color = 0;
					} else {
						color = 255;
					}
				}
				newImage.setPixel(i, j, Color.argb(255, color, color, color));
			}
		}

		boolean[] spaceCache = new boolean[width * height];
		
		// Seeds are black pixels in rows 18 and 19 from x = 3 up to three quarters of the width (x
		// 3..23 on a 32-pixel tile). The last pass whitens every black pixel not connected to a
		// seed.
		for (j = 18; j < 20; j++) {
			for (i = 3; i < width * .75; i++) {
				int pixel = newImage.getPixel(i, j);
				int b = Color.blue(pixel);
				
				if (b == 0) {
					spaceCache = floodFill(newImage, spaceCache, i, j);
				}				
			}
		}
		for (i = 0; i < width; i++) {
			for (j = 0; j < height; j++) {
				if (!spaceCache[j * width + i]) {
					newImage.setPixel(i, j, Color.argb(255, 255, 255, 255));
				}
			}
		}
		return newImage;
	}
	
	
	/**
	 * Marks in cache every black pixel 4-connected to (x, y), indexed y * width + x. Neighbours in
	 * the last row and column are never pushed.
	 */
	private static boolean[] floodFill(Bitmap image, boolean[] cache, int x, int y) {
		int width = image.getWidth();
		int height = image.getHeight();
		Stack<Integer> pointStack = new Stack<Integer>();
		pointStack.push(y * width + x);
		while (!pointStack.isEmpty()) {
			int callerPt = pointStack.pop();
			int newX = callerPt % width;
			int newY = callerPt / width;
			int ptIndex = (newY * width) + newX;
			cache[ptIndex] = true;
			//And add adjacent points, if they're not seen and black
			if (newY > 0) {
				int newPtIndex = (newY - 1) * width + newX;
				if (!cache[newPtIndex] && 
						Color.blue(image.getPixel(newX, newY - 1)) == 0) {
					pointStack.push(newPtIndex);
				}
			}
			if (newY + 1 < height - 1) {
				int newPtIndex = (newY + 1) * width + newX;
				if (!cache[newPtIndex] &&
						Color.blue(image.getPixel(newX, newY + 1)) == 0) {
					pointStack.push(newPtIndex);
				}
			}
			if (newX > 0 && !cache[ptIndex - 1]) {
				if (Color.blue(image.getPixel(newX - 1, newY)) == 0) {
					pointStack.push(newY * width + newX - 1);
				}
			}
			if (newX + 1 < width - 1 && !cache[ptIndex + 1]) {
				if (Color.blue(image.getPixel(newX + 1, newY)) == 0) {
					pointStack.push(newY * width + newX + 1);
				}
			}
		}
		return cache;
	}

	
	public static boolean hasUmlautDots(Bitmap image) {
		boolean result = false;
		// On a 32-pixel tile this checks x 8..15 in rows 3 and 4.
		int x = (int)(image.getWidth() * .25);
		while (x < image.getWidth() * .5) {
			for (int y = 3; y < 5; y++) {
				int pixel = image.getPixel(x, y);
	
				int r = Color.red(pixel);
				int b = Color.blue(pixel);
				if (r < 200 && b < 190) {
					return true;
				}
			}
			x++;
		}
		return result;
	}
	

	
	public static boolean hasTopRightInk(Bitmap image) {
		// On a 32-pixel tile this covers x 24..28 and y 3..5.
		int x1 = (int)(image.getWidth() * .75);
		int x2 = image.getWidth() - 3;
		int y1 = 3, y2 = 5;
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y <= y2; y++) {
				if (TileImageUtils.isDarkPixel(image, x, y)) return true;
			}
		}
		return false;
	}
	

	public static boolean isEmptyTile(Bitmap image) {
		// On a 32-pixel tile this checks row 16, x 1..24.
		int lastX = (int)(image.getWidth() * .75);
		int centerY = (int)(image.getHeight() / 2);
		//Check the middle row for any dark pixel
		for (int x = 1; x <= lastX; x++) {
			if (isDarkPixel(image, x, centerY)) return false;
		}
		return true;
	}	
	

	public static boolean isBlankRow(Bitmap image) {
		//Blank unless row 28 has a near-white or near-black pixel
		for (int x = (int)(image.getWidth() / 2); x < image.getWidth() * .75; x++) {
			int pixel = image.getPixel(x, 28);
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			if ((r > 190) && (g > 190)) return false;
			else if (r < 5 && g < 5) return false;
		}
		return true;
	}
	
	/**
	 * Returns whether all color components of the pixel at (x, y) are at most 200.
	 */
	public static boolean isDarkPixel(Bitmap image, int x, int y) {
		int p1 = image.getPixel(x,  y);
		int red1 = Color.red(p1);
		int green1 = Color.green(p1);
		int blue1 = Color.blue(p1);
		
		return (red1 >= 0 && red1 <= 200 && green1 >= 0 && green1 <= 200 && blue1 >= 0 && blue1 <= 200);
	}
	
	/**
	 * Gets the RGB color components of the pixel at (x, y) in the image 'in' 
	 * and checks to see if it matches one of the board border colors.
	 */
	public static boolean isBorderColor(Bitmap image, int x, int y) {
		int p1 = image.getPixel(x,  y);
		int red1 = Color.red(p1);
		int green1 = Color.green(p1);
		int blue1 = Color.blue(p1);
		return (red1 >= 47 && red1 <= 57 && green1 >= 54 && green1 <= 64 && blue1 >= 64 && blue1 <= 74) ||
       		(red1 >= 35 && red1 <= 50 && green1 >= 41 && green1 <= 57 && blue1 >= 56 && blue1 <= 74);
	}

	/**
	 * Gets the RGB color components of the pixel at (x, y) in the image 'in' 
	 * and checks to see if it is nearly black.
	 */
	public static boolean isBlackPixel(Bitmap in, int i, int j) {
		int p1 = in.getPixel(i,  j);
		int red1 = Color.red(p1);
		int green1 = Color.green(p1);
		int blue1 = Color.blue(p1);

		return (red1 <= 30 && green1 <= 30 && blue1 <= 40);
	}

	public static boolean isLandscape(Bitmap image, ScreenInsets insets) {
		//A bitmap wider than tall is landscape.
		if (image.getWidth() > image.getHeight()) return true;
		
		// Walks up column 0 from the bottom until blue changes by 10. With no such change, y drops
		// below zero and getPixel throws.
		int y = image.getHeight() - 1;
		int x = 0;

		int blueA = Color.blue(image.getPixel(x, y));
		int blueDiff = 0;
		while (blueDiff < 10) {
			y--;
			blueDiff = Math.abs(Color.blue(image.getPixel(x, y)) - blueA);
		}
		y = y - 2;
		int pixel = image.getPixel(x, y);
		int blueB = Color.blue(pixel);
		float bottom;
		// A bright pixel two rows above the change makes the bottom row the reference. Otherwise
		// the scan continues upward to the next change.
		if (Color.blue(pixel) > 50) bottom = image.getHeight() - 1;
		else {
			bottom = y;
			blueDiff = 0;
			while (blueDiff < 10) {
				y--;
				blueDiff = Math.abs(Color.blue(image.getPixel(x, y)) - blueB);
			}
		}
		
		// Landscape when the measured band is under a tenth of bottom: bottom 1000 and y 950 give
		// 0.05, which is true.
		return (bottom - y) / bottom < .1;
	}	
}
