/*
 * Holds the texts, key and display state of one consent card and switches its views between an
 * expanded state (explanation, accept and decline buttons, divider) and a collapsed one. initCard
 * must run before any other view method, because every view field stays null until it binds them
 * from the given CardView. The dialog calls accept or decline on a button press and then
 * animateCollapse. isCollapsed records the current state for toggling and saving, and
 * userIsDoneWithCard, set by the dialog, makes either collapse leave the buttons and divider as
 * they are.
 */
package com.sytetor.gdprmanager;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

class ConsentCard {
    private static final int EXPANDED=R.drawable.baseline_arrow_drop_up_black_24;
    private static final int COLLAPSED=R.drawable.baseline_arrow_drop_down_black_24;

    Button buttonAccept;
    Button buttonDecline;
    private View divider;
    ImageView collapseButton;
    TextView textViewTitle;
    private TextView textViewExplanation;
    TextView textViewOptional;

    boolean isCollapsed = true;
    /**
     * Set to true by the dialog once the user has answered this card; from then on collapsing
     * stops hiding the buttons and divider.
     */
    boolean userIsDoneWithCard;

    private boolean isFirstCard;

    private final String titleText;
    private final String explanation;
    /**
     * Extra note that may be shown under the card; an empty string means no note, and it must not
     * be null because isEmpty is called on it.
     */
    final String optional;

    /**
     * Consent key that the dialog uses to record this card's choice.
     */
    final String key;

    CardView cardView;

    ConsentCard(String titleText, String explanation, String optional, String key, boolean isFirstCard) {
        this.titleText = titleText;
        this.explanation = explanation;
        this.optional = optional;
        this.key = key;
        this.isFirstCard = isFirstCard;
        userIsDoneWithCard = false;
    }

    private void setCollapseButtonState(int resourceId) {
        collapseButton.setImageResource(resourceId);
    }

    /**
     * Requires initCard to have bound the views; the note view is hidden outright when the
     * optional text is empty.
     */
    private void setTextFields(){
        //load dynamic messages
        textViewTitle.setText(titleText);
        textViewExplanation.setText(explanation);
        textViewOptional.setText(optional);

        if(optional.isEmpty()) {
            Utilities.makeGone(textViewOptional);

        }else{
            Utilities.makeVisible(textViewOptional);
        }
    }

    /**
     * Selection state of the two buttons is what the dialog reads as the answer, so exactly one is
     * marked selected.
     */
    void accept() {
        buttonAccept.setSelected(true);
        buttonDecline.setSelected(false);
        buttonAccept.clearFocus();
    }

    /**
     * Runs as a chain of steps, each handed to the next Utilities call as its follow-up runnable:
     * explanation fades out, then hideButtons runs, then the note is updated. The icon switches
     * immediately, before any step finishes.
     */
    void animateCollapse(){
        isCollapsed = true;
        final Runnable hideDivider = new Runnable() {
            @Override
            public void run() {
                Utilities.makeGone(divider);
            }
        };

        // Collapsed cards keep the note visible only when the user declined and a note exists.
        final Runnable hideOptional = new Runnable() {
            @Override
            public void run() {
                if(buttonDecline.isSelected() && !optional.isEmpty()){
                    Utilities.animateVisible(textViewOptional, null);
                }else {
                    Utilities.animateGone(textViewOptional, null);
                }
            }
        };
        final Runnable hideButtons = new Runnable() {
            @Override
            public void run() {
                // Unanswered cards lose their buttons and, 200 ms later, the divider; answered
                // cards keep them and only update the note.
                if(!userIsDoneWithCard) {
                    buttonAccept.clearFocus();
                    buttonDecline.clearFocus();
                    Utilities.animateGone(buttonAccept, null);
                    Utilities.animateGone(buttonDecline, hideOptional);
                    // Handler created without a looper argument, so it posts to the calling
                    // thread's looper.
                    final Handler handler = new Handler();
                    handler.postDelayed(hideDivider, 200);
                }else{
                    hideOptional.run();
                }
            }
        };
        Utilities.animateGone(textViewExplanation, hideButtons);

        setCollapseButtonState(COLLAPSED);

    }
    /**
     * Divider appears at once, then explanation, then both buttons, then focus and note, each step
     * chained as the previous animation's follow-up runnable.
     */
    void animateExpand(final boolean requestFocus) {
        isCollapsed = false;
        Utilities.makeVisible(divider);
        Utilities.animateVisible(textViewExplanation, new Runnable() {
            @Override
            public void run() {
                Utilities.animateVisible(buttonAccept, null);
                Utilities.animateVisible(buttonDecline, new Runnable() {
                    @Override
                    public void run() {
                        // Parent is told first so that a scrolling container can bring the accept
                        // button into view before it takes focus.
                        if (requestFocus) {
                            ViewParent parent = buttonAccept.getParent();
                            parent.requestChildFocus(buttonAccept, buttonAccept);
                            buttonAccept.requestFocus();
                        }
                        if (!optional.isEmpty()) {
                            Utilities.animateVisible(textViewOptional, null);
                        }
                    }
                });
            }
        });
        setCollapseButtonState(EXPANDED);
    }

    /**
     * Instant counterpart of animateCollapse, used when building or restoring cards where no
     * animation is wanted.
     */
    void collapse(){
        isCollapsed = true;
        Utilities.makeGone(textViewExplanation);
        if(!userIsDoneWithCard) {
            Utilities.makeGone(buttonAccept);
            Utilities.makeGone(buttonDecline);
            Utilities.makeGone(divider);
        }

        // Same note rule as the animated collapse: shown only for a declined card that has a note.
        if(buttonDecline.isSelected() && !optional.isEmpty()){
            Utilities.makeVisible(textViewOptional);
        }else{
            Utilities.makeGone(textViewOptional);

        }

        setCollapseButtonState(COLLAPSED);
    }

    void decline() {
        buttonDecline.setSelected(true);
        buttonAccept.setSelected(false);
        buttonDecline.clearFocus();
    }
    /**
     * Instant counterpart of animateExpand; shows every part without requesting focus.
     */
    void expand(){
        isCollapsed = false;
        Utilities.makeVisible(textViewExplanation);
        if(!optional.isEmpty()) {
            Utilities.makeVisible(textViewOptional);
        }
        Utilities.makeVisible(buttonAccept);
        Utilities.makeVisible(buttonDecline);
        Utilities.makeVisible(divider);
        setCollapseButtonState(EXPANDED);
    }

    /**
     * Binds all view fields from the inflated card, fills the texts and sets the starting state.
     * The title switches to bold italic while focused, so keyboard focus on it is visible.
     */
    void initCard(final CardView c) {
        this.cardView = c;
        textViewTitle = (TextView) c.findViewById(R.id.textViewCardTitle);
        textViewExplanation = (TextView) c.findViewById(R.id.textViewCardExplanation);
        textViewOptional = (TextView) c.findViewById(R.id.textViewCardOptional);
        buttonAccept = (Button) c.findViewById(R.id.buttonAcceptCard);
        buttonDecline = (Button) c.findViewById(R.id.buttonDeclineCard);
        collapseButton = (ImageView) c.findViewById(R.id.imageButtonCollapseCardView);
        divider = c.findViewById(R.id.divider);
        textViewTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if(focus){
                    textViewTitle.setTypeface(textViewTitle.getTypeface(), Typeface.BOLD_ITALIC);
                }else{
                    textViewTitle.setTypeface(textViewTitle.getTypeface(), Typeface.BOLD);
                }
            }
        });
        setTextFields();

        // First card starts expanded with focus on its accept button; isFirstCard is cleared so
        // this happens once.
        if(isFirstCard) {
            ViewParent parent = buttonAccept.getParent();
            parent.requestChildFocus(buttonAccept, buttonAccept);
            buttonAccept.requestFocus();
            isFirstCard = false;
            expand();
        }else {
            // Every other card ends collapsed.
            expand();
            collapse();
        }
    }


    /**
     * Used by the title and icon clicks; expanding this way does not move focus.
     */
    void toggleCollapsedState() {
        if(isCollapsed) {
            animateExpand(false);
        }else {
            animateCollapse();
        }
    }
}
