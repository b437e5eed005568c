package solbeto;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

public abstract class ImageUtils {

	/**
	 * Bounds are inclusive. Passing IMAGE_WIDTH for a 32-pixel image covers every pixel.
	 */
	public static Bitmap binarizeRegion(Bitmap b, int x1, int y1, int x2, int y2) {
		Bitmap binarized;
		
		// step 1: convert to black/white (everything outside the region becomes white)
		binarized = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < binarized.getWidth(); x++) {
			for (int y = 0; y < binarized.getHeight(); y++) {
				int pixel1 = b.getPixel(x, y);
				int g;
				if ((x >= x1) && (x <= x2) && (y >= y1) && (y <= y2)) {
					int blue = Color.blue(pixel1);
					int red = Color.red(pixel1);
					// Black means either strongly blue or dark with little red; everything else
					// becomes white.
					if (blue > 240 || (blue < 10 && red < 100)) {
						g = 0;
					} else {
						g = 255;
					}
				} else {			// set all border pixels to white
					g = 255;
				}
				binarized.setPixel(x, y, Color.argb(0xff, g, g, g));
			}
		}		

		// step 2: keep only the black pixels connected to black pixels in rows 15 to 20
		boolean[] mark = new boolean[binarized.getWidth()*binarized.getHeight()];
		int x;
		for (int y = 15; y <= 20; y++) {
			x = 2;
			while (x < b.getWidth()-6) {
				if (Color.blue(binarized.getPixel(x, y)) == 0) {
					mark = floodFill(binarized, mark, x, y);
				}
				x++;
			}
		}
		for (int cx = 0; cx < binarized.getWidth(); cx++) {
			for (int cy = 0; cy < binarized.getHeight(); cy++) {
				 if (!mark[cy*binarized.getWidth()+cx])
					 binarized.setPixel(cx, cy, Color.argb(255,  255, 255, 255));
			}
		}
		
		return binarized;
	}

	/**
	 * 8-connected fill with an explicit stack, so large regions cannot overflow the call stack.
	 * Pixels are marked when popped and may be pushed twice, which is harmless. The fill never
	 * enters the last row or column.
	 */
	private static boolean[] floodFill(Bitmap map, boolean[] mark, int x, int y) {
		Stack<Integer> stack = new Stack<Integer>(); 
		int width = map.getWidth();
		int height = map.getHeight();
		int p;
		
		p = y*width+x;
		stack.push(p);
		while (!stack.isEmpty()) {
			p = stack.pop();
			x = p % width;
			y = p / width;
			mark[y*width+x] = true;
			if (y > 0) {							// N
				if (!mark[(y-1)*width+x] && (Color.blue(map.getPixel(x, y-1))) == 0) {
					stack.push((y-1)*width + x);
				}
			}
			if (y+1 < height-1) {					// S
				if (!mark[(y+1)*width+x] && (Color.blue(map.getPixel(x, y+1))) == 0) {
					stack.push((y+1)*width + x);
				}
			}
			if (x > 0 && !mark[y*width+x-1]) {		// W
				if (Color.blue(map.getPixel(x-1, y)) == 0) {
					stack.push(y*width + x-1);
				}
			}
			if (x+1 < width-1 && !mark[y*width+x+1]) { // E
				if (Color.blue(map.getPixel(x+1, y)) == 0) {
					stack.push(y*width + x+1);
				}
			}
			if (y > 0 && x+1 < width-1) {			// NE
				if (!mark[(y-1)*width+x+1] && (Color.blue(map.getPixel(x+1, y-1))) == 0) {
					stack.push((y-1)*width + x+1);
				}
			}				
			if ((y+1 < height-1) && (x+1 < width-1)) { // SE
				if (!mark[(y+1)*width+x+1] && (Color.blue(map.getPixel(x+1, y+1))) == 0) {
					stack.push((y+1)*width + x+1);
				}
			}
			if (y > 0 && x > 0) {	// NW
				if (!mark[(y-1)*width+x-1] && (Color.blue(map.getPixel(x-1, y-1))) == 0) {
					stack.push((y-1)*width + x-1);
				}
			}				
			if ((y+1 < height-1) && x > 0) { // SW
				if (!mark[(y+1)*width+x-1] && (Color.blue(map.getPixel(x-1, y+1))) == 0) {
					stack.push((y+1)*width + x-1);
				}
			}
		}
		return mark;			
	}
	
	
	// return true if row 6 of the right half has a pixel that is not bonus-colored
	public static boolean hasTrailingTile(Bitmap b) {
		int startX = b.getWidth() / 2;
		int endX = b.getWidth() - 3;
		int y = 6;
		
		for (int x = startX; x < endX; x++) {
			if (!isBonusColor(b, x,  y)) 
				return true;
		}
		return false;
	}
	
	// return true if the left three quarters of the center row have no black pixels
	public static boolean isBlankRow(Bitmap b) {
		// Checks x = 1..24 for a 32-pixel width.
		int limit = (int) (b.getWidth() * .75);
		int middle = b.getHeight() / 2;
		for (int x = 1; x <= limit; x++) {
			if (isBlack(b, x, middle)) 
				return false;
		}
		return true;
	}	

	/**
	 * Samples the four edge midpoints 3 px in. Fewer than two bonus-coloured hits always counts as
	 * empty. On the board, a 3×3 patch on rows 3–5 must also average green ≥ 155, e.g. 1380/9 =
	 * 153 → empty.
	 */
	public static boolean isEmptyTile(Bitmap board, boolean isRack) {
		int x = board.getWidth() / 2;
		int y = board.getHeight() / 2;
		int matchCount = 0;
		
		if (isBonusColor(board, x, 3)) matchCount++;
		if (isBonusColor(board, x, board.getHeight()-4)) matchCount++;
		if (isBonusColor(board, 3, y)) matchCount++;
		if (isBonusColor(board, board.getWidth()-4, y)) matchCount++;
		
		if (isRack) {
			return matchCount < 2;
		} else {
			if (matchCount < 2) {
				return true;
			}
			// otherwise average the green near the top center of the tile
			int sum=0;
			for (int cx = -1; cx <= 1; cx++) {
				for (int cy = 3; cy < 6; cy++) {
					sum += Color.green(board.getPixel(x+cx, cy));
				}
			}
			sum = sum / 9;
			return sum < 155;
		}
	}
	
	// see if a board pixel is black
	public static boolean isBlack(Bitmap board, int x, int y) {
		// Exact opaque-black match; binarizeRegion writes exactly this value.
		return Color.BLACK == board.getPixel(x, y);
	}

	// see if a pixel is blueish
	public static boolean isBlueish(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		return !(Color.red(p) > 120) && (Color.blue(p) >= 120);
	}
	
	public static boolean isBonusColor(Bitmap board, int x, int y) {
		int pixel = board.getPixel(x,y);
		int red = Color.red(pixel);
		int green = Color.green(pixel);
		int blue = Color.blue(pixel);

		if ((red >= 210)) {
			if ((green >= 120) && (green <= 220)) {
				if (blue <= 100) {
					return true;
				}
			}
		}
		return false;
	}
	
	// look for a red letter in the bottom right corner of the tile
	public static boolean hasRedLetter(Bitmap b) {
		int startX = b.getWidth() / 2;
		int endX = b.getWidth();
		
		// Rows height−8, −6 and −4, e.g. 24, 26 and 28 for a 32-pixel tile, right half only.
		for (int y = b.getHeight() - 8; y < b.getHeight() - 2; y+=2) {
			for (int x = startX; x < endX; x++) {
				int p = b.getPixel(x, y);
				int r = Color.red(p);
				int g = Color.green(p);
				if (r > 180 && g < 20) { 
					return true;
				}
			}
		}
		return false;
	}
	
	
}
