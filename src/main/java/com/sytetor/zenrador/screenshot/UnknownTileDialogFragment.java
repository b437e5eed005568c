/*
 * Asks the user to name each tile that screenshot processing could not read, one tile at a time.
 * The tile list arrives through the arguments. onCreateView builds a grid of letter buttons plus a
 * blank and an empty button, all sharing one TileClickListener, and then shows the first tile. The
 * fragment and that listener share the package-private fields mListener, mUnknownTiles and
 * mCounter. Each tap reports the answer, advances mCounter and animates the card; when the
 * animation ends, setNextUnknownLetter shows the next tile. Once the counter passes the last tile,
 * setNextUnknownLetter calls the callback's onStart.
 */
package com.sytetor.zenrador.screenshot;

import app.scoring.GameType;
import app.scoring.LanguageProvider;

import app.permission.GameHelper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.common.screenshot.UnknownTile;
import com.sytetor.zenrador.ui.SquareButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import app.core.AnalyticsLogger;

import dictionary.WordDictionary;

import app.log.SolveCallback;

/**
 * Screenshot opened but we were unable to determine a letter.  Ask what tile it should have been.
 */
public class UnknownTileDialogFragment extends DialogFragment {
    /**
     * This is the arguments key under which newInstance stores the tile list and onCreate reads it
     * back.
     */
    private static final String UNKNOWN_TILES_KEY = "unknown_tiles_key";
    private static final String ANALYTICS_NAME = "UnknownTileDialogFragment";

    /**
     * The id is generated for each instance at construction and given to the blank button, so
     * setNextUnknownLetter can find that button without a layout id.
     */
    private final int BLANK_TILE_BUTTON_ID = ViewCompat.generateViewId();

    /**
     * These fields are package-private so that TileClickListener can read the callback and the
     * tile list and advance the position directly.
     */
    SolveCallback mListener;
    ArrayList<UnknownTile> mUnknownTiles;
    /**
     * This is the index of the tile on screen. Reaching the list size means every tile has been
     * answered.
     */
    int mCounter = 0;

    /**
     * The tiles travel in the arguments Bundle, so onCreate can read them again when the framework
     * recreates the fragment.
     */
    public static UnknownTileDialogFragment newInstance(ArrayList<UnknownTile> unknownTiles) {
        UnknownTileDialogFragment fragment = new UnknownTileDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(UNKNOWN_TILES_KEY, unknownTiles);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows the tile at mCounter, with a count such as 2/5 when mCounter is 1 and there are five
     * tiles. Once the counter has passed the last tile it calls onStart and returns. It is called
     * first from onCreateView and then at the end of each card animation.
     */
    final void setNextUnknownLetter(View view) {
        if (mCounter >= mUnknownTiles.size()) {
            if (null != mListener) {
                mListener.onStart();
            }
            return;
        }

        ((TextView)view.findViewById(R.id.count_text_view)).setText(String.format(Locale.getDefault(), "%d/%d", mCounter + 1, mUnknownTiles.size()));
        ImageView imageView = (ImageView)view.findViewById(R.id.currentLetter);

        // Tile images are stored in app-private files named by the tile's text. A read failure is
        // only printed, and the previous image stays in the ImageView.
        try (InputStream tileStream = getActivity().openFileInput(mUnknownTiles.get(mCounter).text)) {
            Bitmap imageBitmap = BitmapFactory.decodeStream(tileStream);
            imageView.setImageBitmap(imageBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If this is the first letter, it cannot be a blank tile.
        View blankButton = view.findViewById(BLANK_TILE_BUTTON_ID);
        // The blank button exists only when the letter table has at least one row, which is why
        // the lookup can return null.
        if (blankButton != null) {
            blankButton.setVisibility(mUnknownTiles.get(mCounter).isFirst ? View.GONE : View.VISIBLE);
        }

        // Slides the card back in after the exit animation that TileClickListener started.
        Animation animSlideIn = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_from_right);
        view.findViewById(R.id.card).startAnimation(animSlideIn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnknownTiles = getArguments().getParcelableArrayList(UNKNOWN_TILES_KEY);
        AnalyticsLogger.logScreenView(getActivity(), ANALYTICS_NAME);

        AnalyticsLogger.logAnalyticsEvent(
                getContext(),
                "unknown_tile",
                "total",
                String.format(Locale.getDefault(), "%d", mUnknownTiles.size()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unknown_tile, container, false);
        getDialog().setCanceledOnTouchOutside(true);

        TableLayout letterTable = (TableLayout)rootView.findViewById(R.id.letterTable);
        TableRow letterRow = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Both preferences are stored as numeric strings and used as enum ordinals. A non-numeric
        // value makes parseInt throw, and an out-of-range value makes the array access throw.
        int selectedGameIndex = Integer.parseInt(prefs.getString("game_select", "0"));
        GameType gameType = GameType.values()[selectedGameIndex];

        int selectedDictionaryNum = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
        WordDictionary.DictionaryType dictionaryType = WordDictionary.DictionaryType.values()[selectedDictionaryNum];

        // The letters offered as buttons come from the rules of the current language.
        char[] chars = LanguageProvider.createRules(getActivity()).getLetters();

        // This one listener serves every button. It holds rootView, where it finds the card to
        // animate and passes it on to setNextUnknownLetter.
        TileClickListener clickListener = new TileClickListener(this, gameType, dictionaryType, rootView);

        int tileBackground = GameHelper.resolveThemeAttribute(getActivity(), R.attr.darkButtonTile);

        // Lays out the letters six per row; i advances only in the inner loop. With 26 letters the
        // rows hold 6, 6, 6, 6 and 2 buttons.
        for (int i = 0; i < chars.length; ) {
            letterRow = new TableRow(getActivity());
            letterRow.setGravity(Gravity.CENTER);
            letterRow.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < 6 && i < chars.length; ++j, ++i) {
                SquareButton button = new SquareButton(getActivity());
                button.setBackgroundResource(tileBackground);
                button.setText(String.valueOf(chars[i]));
                button.setTag(String.valueOf(chars[i]));
                button.setTextColor(Color.BLACK);
                button.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.normal_font_size));
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(clickListener);

                int buttonSize = (int)getActivity().getResources().getDimension(R.dimen.button_size);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(buttonSize, buttonSize);
                int touchOfMargin = (int)getActivity().getResources().getDimension(R.dimen.touch_of_margin);

                layoutParams.setMargins(touchOfMargin, touchOfMargin, touchOfMargin, touchOfMargin);
                letterRow.addView(button, layoutParams);
            }

            letterTable.addView(letterRow);
        }

        // Append the blank tile and the empty tile buttons to the last row.
        if (null != letterRow) {
            // letterRow is null only when there are no letters, and then neither extra button is
            // added. With 26 letters, the last row grows from 2 to 4 buttons.
            SquareButton button = new SquareButton(getActivity());
            button.setId(BLANK_TILE_BUTTON_ID);
            button.setBackgroundResource(tileBackground);
            button.setText("");
            // The button shows no text but answers '.', which TileClickListener passes on to the
            // callback.
            button.setTag(String.valueOf('.'));
            button.setTextColor(Color.BLACK);
            button.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getResources().getDimensionPixelSize(R.dimen.medium_font_size));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(clickListener);

            int buttonSize = (int)getActivity().getResources().getDimension(R.dimen.button_size);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(buttonSize, buttonSize);
            int touchOfMargin = (int)getActivity().getResources().getDimension(R.dimen.touch_of_margin);

            layoutParams.setMargins(touchOfMargin, touchOfMargin, touchOfMargin, touchOfMargin);
            letterRow.addView(button, layoutParams);

            // Button for an empty tile.
            int emptyTileBackground = GameHelper.resolveThemeAttribute(getContext(), R.attr.buttonTileEmpty);

            SquareButton emptyTileButton = new SquareButton(getActivity());
            emptyTileButton.setBackgroundResource(emptyTileBackground);
            emptyTileButton.setText(String.valueOf(' '));
            // Tapping this button answers with a space character.
            emptyTileButton.setTag(String.valueOf(' '));
            emptyTileButton.setTextColor(Color.BLACK);
            emptyTileButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getResources().getDimensionPixelSize(R.dimen.medium_font_size));
            emptyTileButton.setGravity(Gravity.CENTER);
            emptyTileButton.setOnClickListener(clickListener);

            // Reuses the blank button's layout params, so both extra buttons have the same size
            // and margins.
            letterRow.addView(emptyTileButton, layoutParams);
        }

        // Fills the card with the first tile, or calls onStart at once if the tile list is empty.
        setNextUnknownLetter(rootView);
        return rootView;
    }

    /**
     * The listener must be set before tiles are answered. Without it, taps still delete the tile
     * files and advance the counter, but they report nothing, save no training data and never
     * trigger onStart.
     */
    public void setResolvedTileListener(SolveCallback listener) {
        mListener = listener;
    }
}
