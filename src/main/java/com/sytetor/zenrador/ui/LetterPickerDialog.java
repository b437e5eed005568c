/*
 * Shows a grid of letter buttons, five per row, built from the letters of the current language
 * rules, and reports the pick through static fields instead of a callback. The constructor resets
 * selectedChar and selectedIndex and builds the grid. Each letter button, and the cancel button,
 * writes those fields and then dismisses; a caller reads them after the dialog closes. Because the
 * fields are static, every open picker shares them.
 */
package com.sytetor.zenrador.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sytetor.zenrador.R;

import app.scoring.LanguageProvider;

public class LetterPickerDialog extends Dialog {
    /**
     * Holds the text of the last tapped letter button, or noSelectionChar after a reset or cancel.
     */
    public static char selectedChar;
    public static char noSelectionChar;
    public static char separatorChar = '-';
    /**
     * -1 means nothing was picked; otherwise it is the index passed to the constructor, echoed
     * back unchanged.
     */
    public static int selectedIndex = -1;
    private TableLayout gridLayout;
    private Button cancelButton;

    public LetterPickerDialog(final Context context, final int index) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectedChar = noSelectionChar;
        selectedIndex = -1;
        setCancelable(true);
        setContentView(R.layout.letter_picker_dialog);

        gridLayout = (TableLayout) findViewById(R.id.picker_table);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        char[] letters = loadLetters();

        TypedValue resolvedAttributeId = new TypedValue();
        context.getTheme()
                .resolveAttribute(
                        com.sytetor.galleryui.R.attr.buttonTile,
                        resolvedAttributeId,
                        true);

        // x advances only in the inner loop, so each row takes up to five letters; with 26 letters
        // this gives five full rows and a sixth row holding one button.
        for (int x = 0; x < letters.length; ) {
            TableRow row = new TableRow(context);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int y = 0; y < 5 && x < letters.length; y++, x++) {
                SquareButton button = new SquareButton(context);
                // Uses the drawable resolved from the theme's buttonTile attribute, so the tile
                // look follows the active theme.
                button.setBackgroundResource(resolvedAttributeId.resourceId);
                button.setText(String.valueOf(letters[x]));
                button.setTextColor(Color.BLACK);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(com.sytetor.galleryui.R.dimen.medium_font_size));
                button.setGravity(Gravity.CENTER);
                button.setPadding(0, 0, 0, 0);
                button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // Each button's text is a single letter, so its first character is
                                // the picked letter.
                                selectedChar = ((SquareButton) view).getText().charAt(0);
                                selectedIndex = index;
                                dismiss();
                            }
                        });

                int size = (int) context.getResources().getDimension(R.dimen.large_button_size);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(size, size);
                int margin = (int) context.getResources().getDimension(com.sytetor.galleryui.R.dimen.normal_margin);
                lp.setMargins(margin, margin, margin, margin);
                row.addView(button, lp);
            }
            gridLayout.addView(row);
        }

        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Restores the constructor's values, so cancel, back and an outside tap
                        // all leave the same result.
                        selectedChar = noSelectionChar;
                        selectedIndex = -1;
                        dismiss();
                    }
                });

        setCanceledOnTouchOutside(true);
    }

    private char[] loadLetters() {
        return LanguageProvider.createRules(getContext()).getLetters();
    }
}
