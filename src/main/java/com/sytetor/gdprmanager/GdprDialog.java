/*
 * Shows a non-cancelable dialog that collects a consent choice for each card key added through
 * addCard, then records the choices with GdprManager. Cards must be added before the dialog is
 * created, because onCreateDialog copies cardBuilder into the cards array and builds one CardView
 * per card. The dialog opens in basic mode, where one button grants or denies every key at once;
 * the switch text reveals the card list, where each accept or decline marks that card done and
 * expands the next. Once every key is answered, or a basic button is pressed, the choices are
 * stored, the dialog dismisses and queued tasks run. canBeDismissed blocks any other dismissal,
 * and card and mode state are saved to the Bundle and replayed on recreation.
 */
package com.sytetor.gdprmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("WeakerAccess")
public class GdprDialog extends DialogFragment {





    /**
     * Incremented by addCard; used as the length of all per-card arrays.
     */
    private int numCards = 0;
    private ConsentCard[] cards;
    private String mPrivacyPolicyUrl;
    private  boolean canBeDismissed = false;
    private Activity context;
    DialogInterface.OnDismissListener dismissListener;
    /**
     * Keys of cards answered in card mode; reset on every onCreateDialog.
     */
    private HashSet<String> cardsConsented;
    private ArrayList<ConsentCard> cardBuilder = new ArrayList<>();
    private Dialog mDialog;
    private boolean mInBasicMode = true;
    private TextView mSwitchModeTextView;


    public GdprDialog(){}


    /**
     * Adds the card's key to the answered set. For example, with three cards the third distinct
     * key brings the size to 3, and then each card's accept selection is written, so a card stores
     * true only if accept is its selected button. Keys must be distinct, or the size never reaches
     * numCards. The card is still tinted and flagged as done even on the call that dismisses the
     * dialog.
     */
    private void markCardAsDone(ConsentCard c, Dialog dialog){
        cardsConsented.add(c.key);

        if(cardsConsented.size() == numCards) {
            for(ConsentCard consentCard : cards){
                GdprManager.setConsentGiven(consentCard.key, consentCard.buttonAccept.isSelected());
            }
            GdprManager.setHasNotSeenDialog(false);
            canBeDismissed = true;
            dialog.dismiss();
            GdprManager.runQueuedTasks();
        }
        c.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.very_light_green));
        c.userIsDoneWithCard = true;
    }

    /**
     * Expands, with focus, the first card in added order that is not yet answered; does nothing
     * when every card is done.
     */
    private void moveToNextCard() {
        for (int i = 0; i < numCards; i++) {
            ConsentCard cardTest = cards[i];
            if (!cardTest.userIsDoneWithCard) {
                cardTest.animateExpand(true);
                break;
            }
        }
    }

    /**
     * Replays saved choices through accept or decline and markCardAsDone, so answered cards are
     * counted again in the fresh cardsConsented set; if all were answered this dismisses the
     * dialog. Each saved array must hold at least numCards entries.
     */
    private void restoreInstanceState(Bundle savedInstanceState){
        boolean[] collapsed = safe(savedInstanceState.getBooleanArray("collapsed"));
        boolean[] accepted = safe(savedInstanceState.getBooleanArray("accepted"));
        boolean[] declined = safe(savedInstanceState.getBooleanArray("declined"));

        for(int i = 0; i < numCards; i++){
            if(accepted[i]){
                cards[i].accept();
                markCardAsDone(cards[i], mDialog);
                cards[i].userIsDoneWithCard = true;
            }
            else if(declined[i]){
                cards[i].decline();
                markCardAsDone(cards[i], mDialog);
                cards[i].userIsDoneWithCard = true;
            }
            if(collapsed[i]){
                cards[i].expand();
                cards[i].collapse();
            }else{
                cards[i].expand();
            }
        }
        // mInBasicMode is forced to true so that the simulated click flips it to false and shows
        // the card list.
        if(!savedInstanceState.getBoolean("in_basic_mode")) {
            mInBasicMode = true;
            mSwitchModeTextView.callOnClick();
        }
    }

    /**
     * Missing Bundle entries become an all-false array of numCards entries, so a card is treated
     * as expanded and unanswered.
     */
    private boolean[] safe(boolean[] one){
        return one == null ? new boolean[numCards] : one;
    }

    /**
     * Landscape windows (decor width greater than height) use an ideal width of 800 dp, others 600
     * dp. If the decor is not wider than the ideal, the dialog fills the width; otherwise it is
     * capped at the ideal. For example, a 1000 px wide window with an ideal of 1650 px gives
     * MATCH_PARENT.
     */
    private void setDialogSize(Dialog d){
        Window window = d.getWindow();
        int width = context.getWindow().getDecorView().getWidth();
        int ideal = width>context.getWindow().getDecorView().getHeight()? Utilities.dpToPx(800):Utilities.dpToPx(600);
        width = width<=ideal? ViewGroup.LayoutParams.MATCH_PARENT:ideal;
        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Expects exactly title, explanation, optional note and key, in that order; the first card
     * added becomes the one that starts expanded. Returns this so calls can be chained.
     */
    public GdprDialog addCard(String[] stringsForCard){
        if(stringsForCard.length != 4){
            throw new ArrayIndexOutOfBoundsException("Card length must be 4");
        }
        cardBuilder.add(new ConsentCard(stringsForCard[0], stringsForCard[1], stringsForCard[2], stringsForCard[3], cardBuilder.size()==0));
        numCards++;
        return this;
    }

    /**
     * Returns 0 when the fragment is not attached or the platform defines no navigation_bar_height
     * dimension.
     */
    public int getNavBarHeight() {
        if (this.getActivity() == null) {
            return 0;
        }
        Resources resources = getResources();
        int heightTemp = 0;
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            heightTemp = resources.getDimensionPixelSize(id);
        }
        return heightTemp;
    }


    /**
     * Called when the fragment is first attached to its context.
     *
     * @param context The {@link Activity} hosting this fragment.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint({"ClickableViewAccessibility", "StringFormatInvalid"})
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Retaining the instance keeps cardBuilder and the other fields across configuration
        // changes; both cancel flags stop back presses and outside taps from closing the dialog.
        setRetainInstance(true);
        setCancelable(false);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cards = cardBuilder.toArray(new ConsentCard[cardBuilder.size()]);
        cardsConsented = new HashSet<>();

        final Dialog d = new Dialog(context, R.style.Dialog);
        mDialog = d;
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        d.setTitle(getString(R.string.gdpr_consent_title, appName));
        d.setContentView(R.layout.gdpr_dialog);
        d.setCancelable(false);


        // Let the title wrap over several lines, centered and in black.
        TextView title = (TextView)d.findViewById(android.R.id.title);
        // Depending on the dialog style there may be no platform title view, hence the null check.
        if(title!=null){
            title.setSingleLine(false);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setTextColor(Color.BLACK);
        }


        setDialogSize(d);
        TextView gdprExplanation = (TextView) d.findViewById(R.id.textViewGDPR_explanation);
        gdprExplanation.setClickable(true);
        gdprExplanation.setMovementMethod(LinkMovementMethod.getInstance());
        // Privacy policy URL is formatted into the HTML overview text, and the movement method
        // makes its links clickable.
        gdprExplanation.setText(Html.fromHtml(context.getString(R.string.gdpr_consent_overview, mPrivacyPolicyUrl)));


        final LinearLayout cardViewsLayout = (LinearLayout)d.findViewById(R.id.card_view);
        final LinearLayout basicView = (LinearLayout) d.findViewById(R.id.basic_view);

        mSwitchModeTextView = (TextView) d.findViewById(R.id.switch_view_tv);
        mSwitchModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the basic buttons and the card list, then resizes because the
                // content height changes.
                mInBasicMode = !mInBasicMode;
                if(mInBasicMode){
                    mSwitchModeTextView.setText(R.string.permission_details);
                    basicView.setVisibility(View.VISIBLE);
                    cardViewsLayout.setVisibility(View.GONE);

                } else {
                    mSwitchModeTextView.setText(R.string.use_basic);
                    basicView.setVisibility(View.GONE);
                    cardViewsLayout.setVisibility(View.VISIBLE);
                }
                setDialogSize(d);
            }
        });

        Button useRecommended = (Button) d.findViewById(R.id.use_recommended_button);
        useRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Since the user is just using the recommended settings, just set them all to allowed.
                for(ConsentCard consentCard : cards){
                    GdprManager.setConsentGiven(consentCard.key, true);
                }
                GdprManager.setHasNotSeenDialog(false);
                canBeDismissed = true;
                d.dismiss();
                GdprManager.runQueuedTasks();
            }
        });

        Button useNecessary = (Button) d.findViewById(R.id.use_necessary_button);
        useNecessary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Since the user is just using the necessary only settings, just set them all to denied.
                for(ConsentCard consentCard : cards){
                    GdprManager.setConsentGiven(consentCard.key, false);
                }
                GdprManager.setHasNotSeenDialog(false);
                canBeDismissed = true;
                d.dismiss();
                GdprManager.runQueuedTasks();
            }
        });

        for(final ConsentCard card:cards){
            CardView cardView = new CardView(this.context);

            cardView.setCardBackgroundColor(getResources().getColor(R.color.off_white));
            cardView.setCardElevation(9);
            cardView.setUseCompatPadding(true);

            // Card layout is inflated into the CardView before initCard, which looks up the card's
            // child views by id.
            inflater.inflate(R.layout.gdpr_consent_card, cardView);

            //load dynamic messages
            card.initCard(cardView);


            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   card.toggleCollapsedState();
                }
            };

            card.collapseButton.setOnClickListener(toggle);
            card.textViewTitle.setOnClickListener(toggle);

            card.buttonAccept.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // Order matters: the card is answered and collapsed, markCardAsDone may
                    // dismiss the dialog on the last answer, then the next unanswered card is
                    // expanded.
                    card.accept();
                    card.animateCollapse();
                    markCardAsDone(card, d);
                    moveToNextCard();
                }
            });
            card.buttonDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    card.decline();
                    card.animateCollapse();
                    markCardAsDone(card, d);
                    moveToNextCard();
                }
            });

            cardViewsLayout.addView(cardView);

        }

        //A space at the end of the card list to keep it from hiding things. this ensures at least 10px extra.
        cardViewsLayout.setVisibility(View.GONE);

        Space space = new Space(context);
        space.setMinimumWidth(10);
        space.setMinimumHeight(10);
        cardViewsLayout.addView(space);



        // Restoring runs last, after all listeners exist, because it may simulate a click on the
        // mode switch.
        if(savedInstanceState != null){
            restoreInstanceState(savedInstanceState);
        }

        return d;
    }



    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Dismissals that happen before consent is recorded are swallowed: neither the fragment
        // nor the listener is told.
        if (canBeDismissed) {
            super.onDismiss(dialog);
            if(dismissListener != null){
                dismissListener.onDismiss(dialog);
            }
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Collapse state comes from isCollapsed, while the answers are read from the buttons'
        // selection, one entry per card in added order.
        boolean[] collapsed = new boolean[this.numCards];
        boolean[] accepted = new boolean[this.numCards];
        boolean[] declined = new boolean[this.numCards];
        for(int i = 0; i < this.numCards; i++){
            ConsentCard c = cards[i];
            collapsed[i] = c.isCollapsed;
            accepted[i] = c.buttonAccept.isSelected();
            declined[i] = cards[i].buttonDecline.isSelected();
        }
        outState.putBooleanArray("collapsed", collapsed);
        outState.putBooleanArray("accepted", accepted);
        outState.putBooleanArray("declined", declined);
        outState.putBoolean("in_basic_mode", mInBasicMode);
        super.onSaveInstanceState(outState);
    }
    /**
     * Listener is called only on the dismissal that follows recorded consent.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dismissListener = listener;
    }

    /**
     * Must be set before the dialog is created, as the URL is formatted into the overview text in
     * onCreateDialog.
     */
    public void setPrivacyPolicyUrl(String url){mPrivacyPolicyUrl = url;}

}
