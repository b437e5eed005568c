/*
 * Reads a tile by colour. The centre of a slot image is split into colour clusters, and each
 * cluster large enough is turned into a mask, reduced to a grid-density vector and matched against
 * letter samples by distance. recognizeTiles is the entry point: it calls extractColors, then
 * classifyCandidate for each kept cluster, and returns ColorTile objects that carry their letter,
 * score and density vector. No state is kept between calls.
 */
package app.quanodex;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.log.BitmapUtils;
import app.log.ColorTile;
import app.log.LetterCandidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ColorClusterer {




    /**
     * A single greedy pass in row-major order: each pixel joins the first cluster whose isVeryNear
     * accepts it, or starts a new one. The result therefore depends on pixel order and on which
     * colour opened each cluster. The list is sorted in reverse of ColorTile's natural order.
     */
    public ArrayList extractColors(int[] crop, int w, int h) {


        ArrayList clusters = new ArrayList();

        for(int y=0;y < h;++y) {
            for (int x = 0; x < w; ++x) {
                int idx = (y * w) + x;
                int rgb = crop[idx];
                int r = Color.red(rgb);
                int g = Color.green(rgb);
                int b = Color.blue(rgb);


                boolean match = false;

                // step 1: find next color
                for (int i = 0; i < clusters.size(); i++) {
                    ColorTile cluster = (ColorTile) clusters.get(i);

                    if (cluster.isVeryNear(r, g, b)) {
                        match = true;
                        cluster.increment();
                        break;
                    }
                }

                if (!match) {
                    clusters.add(new ColorTile(r, g, b));
                }
            }
        }


        // sort
        Collections.sort(clusters, Collections.reverseOrder());

        return clusters;
    }

    /**
     * Keeps the candidate with the smallest distanceTo under 20000. Only a strictly smaller score
     * replaces the current best, so ties keep the earliest candidate. If no candidate scores under
     * 20000, the cluster gets '?' with score 20000.
     */
    private void classifyCandidate(final int compare[], final List candidates, ColorTile cluster) {
        int score;
        final int maxDifference = 20000;
        char letter='?';
        int bestScore=maxDifference;
        final Iterator iterator = candidates.iterator();
        while (iterator.hasNext()) {
            final LetterCandidate letterCandidate = (LetterCandidate)iterator.next();
            score = letterCandidate.distanceTo(compare);
            if (score < bestScore) {
                bestScore = score;
                letter = letterCandidate.getLetter();
            }
        }
        cluster.setLetter(letter);
        cluster.setScore(bestScore);
    }

    public ArrayList recognizeTiles(Bitmap slotBitmap, final List candidates) {

        ArrayList clusters = new ArrayList();

        int w = slotBitmap.getWidth();
        int h = slotBitmap.getHeight();

        // crop to the central part of the slot
        int xw = (int) (0.80 * w);
        // Keeps x from 10% to 90% and y from 15% to 75% of the slot; e.g. a 100x100 slot gives an
        // 80x60 crop at (10,15).
        int yh = (int) (0.60 * h);
        int xs = (int) (0.10 * w);
        int ys = (int) (0.15 * h);

        Bitmap tileBitmap = Bitmap.createBitmap(slotBitmap, xs, ys, xw, yh);

        int[] crop = new int[xw * yh];


        tileBitmap.getPixels(crop, 0, xw, 0, 0, xw, yh);

        // A blank crop produces an empty list.
        if(!BoardDetector.isBlankPixels(crop,xw,yh)) {

            ArrayList colors = extractColors(crop, xw, yh);

            // return only clusters that are worth considering.
            int minPixels = (int) (xw * yh * 0.05);
            for (int i = 0; i < colors.size(); ++i) {
                ColorTile cluster = (ColorTile) colors.get(i);
                if (cluster.getCount() < minPixels) break;
                int[] clustered = BoardDetector.isolateColor(crop, xw, yh, cluster.getX(), cluster.getY(), cluster.getZ());

                // A cluster whose mask passes isEmptyColumn is skipped, but the loop continues to
                // the next cluster.
                if(BoardDetector.isEmptyColumn(clustered,xw,yh))
                    continue;

                int[] pixelBuffer = BitmapUtils.computeGridDensities(clustered, xw, yh, 5);

                cluster.setPixels(pixelBuffer);

                classifyCandidate(pixelBuffer, candidates, cluster);


                // Every cluster that reaches this point has been classified, but only those whose
                // last density entry exceeds 10 are returned.
                if(pixelBuffer[pixelBuffer.length-1]>10)
                    clusters.add(cluster);
            }
        }

        tileBitmap.recycle();



        return clusters;
    }




}
