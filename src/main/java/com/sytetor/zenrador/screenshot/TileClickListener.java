/*
 * Handles a tap on any letter, blank or empty button in the unknown-tile dialog. One instance
 * serves every button. The button's tag supplies the chosen character, and the fragment's mCounter
 * picks the current tile; this listener also advances that counter. After reporting the answer it
 * deletes the tile's image file, bumps the counter and starts the card animation. When that
 * animation ends, NextLetterAnimationListener calls setNextUnknownLetter.
 */
package com.sytetor.zenrador.screenshot;

import app.scoring.GameType;

import dictionary.WordDictionary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.io.IOException;
import java.io.InputStream;

import app.core.AnalyticsLogger;

import app.log.BitmapUtils;

class TileClickListener implements View.OnClickListener {
    final UnknownTileDialogFragment fragment;
    final GameType gameType;
    final WordDictionary.DictionaryType dictionaryType;
    final View view;
    private Animation slideOut;

    TileClickListener(UnknownTileDialogFragment fragment, GameType gameType, WordDictionary.DictionaryType dictionaryType, View view) {
        this.fragment = fragment;
        this.gameType = gameType;
        this.dictionaryType = dictionaryType;
        this.view = view;

    }

    @Override
    public void onClick(View v) {
        // Once every tile is answered, mCounter equals the list size, so extra taps do nothing.
        // With 3 tiles, any tap after the third sees 3 >= 3.
        if (fragment.mCounter >= fragment.mUnknownTiles.size()) {
            return;
        }
        // Taps that arrive while the card is still sliding out are ignored: the counter already
        // points at the next tile, whose image is not shown yet.
        if (slideOut != null && !slideOut.hasEnded()) {
            return;
        }

        UnknownTile unknownTile = fragment.mUnknownTiles.get(fragment.mCounter);
        if (null != fragment.mListener) {
            String tag = (String) v.getTag();
            // Only the first character of the tag counts. It is '.' from the blank button, ' '
            // from the empty button, and otherwise the letter itself.
            char charResult = tag.charAt(0);

            boolean isLast = unknownTile.isLast;
            boolean isSelected = unknownTile.isSelected;
            int[] indexes = unknownTile.letterIndexes;

            try (InputStream in = fragment.getActivity().openFileInput(
                        fragment.mUnknownTiles.get(fragment.mCounter).text)) {
                Bitmap imageBitmap = BitmapFactory.decodeStream(in);

                // Save training data.
                if (!isSelected && indexes != null) {
                    BitmapUtils.saveTrainingData(gameType, dictionaryType, fragment.getActivity(), charResult, indexes);
                }
                imageBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }

            AnalyticsLogger.logAnalyticsEvent(
                    fragment.getContext(),
                    "unknown_tile",
                    "resolved",
                    String.format("%c", charResult));

            fragment.mListener.onResult(unknownTile, charResult, isLast);
        }

        // This runs even without a listener, so the tile's image file is removed as soon as the
        // tile is answered. unknownTile was fetched before the counter moves, so the answered
        // tile's file is the one deleted.
        fragment.getActivity().deleteFile(unknownTile.text);
        // The counter must rise before the animation ends, because setNextUnknownLetter reads the
        // tile at the new index.
        ++fragment.mCounter;

        // Show the next unknown tile once this animation ends.
        Animation animationSlide = AnimationUtils.loadAnimation(fragment.getActivity(),
                R.anim.slide_in_from_left);
        animationSlide.setAnimationListener(new NextLetterAnimationListener(this));
        // The animation is kept so that further taps are ignored until it has ended.
        slideOut = animationSlide;
        view.findViewById(R.id.card).startAnimation(animationSlide);
    }
}
