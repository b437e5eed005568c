/*
 * Shows the definitions of one word in a dialog, fetched with LookupDefinitionLoader through the
 * LoaderManager. lookupDefinition shows a progress dialog and restarts the loader. onLoadFinished
 * wraps the result in a Message for DefinitionHandler, which hands the list to setDefinition. The
 * fragment attaches and resumes that handler in onResume, pauses it in onPause and detaches it in
 * onDestroy. setDefinition dismisses the progress dialog and renders the list grouped by part of
 * speech, turning cross-reference words into links that start a new lookup in the same dialog.
 * Closing or cancelling the dialog notifies the host activity, which must implement
 * DefinitionDialogListener.
 */
package com.sytetor.zenrador.definition;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.core.AnalyticsLogger;

import com.sytetor.zenrador.R;
import com.sytetor.zenrador.common.definition.LookupDefinitionLoader;
import com.sytetor.zenrador.common.definition.WordDefinition;
import com.sytetor.zenrador.ui.GenericFragmentDialog;
import com.sytetor.zenrador.ui.PausableHandler;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenrador.dictionary.SourceLabels;

public class DefinitionDialogFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<WordDefinition>> {
    private String mWord;
    /**
     * Created with the fragment, but it has no fragment attached until the first onResume.
     */
    private DefinitionHandler mAsyncHandler = new DefinitionHandler();
    private static final String ERROR_DIALOG_KEY = "error_dialog_key";
    private static final String PROGRESS_DIALOG_KEY = "progress_dialog_key";
    private static final String WORD_KEY = "word_key";
    private static final String DEFINITION_KEY = "definition_key";
    /**
     * Reusing this one id in restartLoader makes each new lookup replace the earlier loader.
     */
    private static final int DEFINITION_LOADER_ID = 10;
    /**
     * The what code processMessage acts on; any other code is ignored.
     */
    private static final int DEFINITION_ID = 11;
    private static final String ANALYTICS_NAME = "DefinitionDialogFragment";

    /**
     * Static, so it holds no implicit reference to the fragment; the reference is set and cleared
     * only through attachFragment.
     */
    private static class DefinitionHandler extends PausableHandler {

        private DefinitionDialogFragment fragment;

        @Override
        protected void processMessage(Message msg) {

            switch (msg.what) {

                case DEFINITION_ID:

                    // Delivery is skipped when no fragment is attached, as before the first
                    // onResume and after onDestroy.
                    if (fragment != null) {

                        ArrayList<WordDefinition> definition =
                                msg.getData().getParcelableArrayList(DEFINITION_KEY);
                        fragment.setDefinition(definition);
                    }
                    break;

                default:
                    break;
            }
        }

        final void attachFragment(DefinitionDialogFragment frag) {

            fragment = frag;
        }

        @Override
        protected boolean shouldDefer(Message message) {

            // Every message, whatever its what code, is reported as deferrable.
            return true;
        }
    }

    private DefinitionDialogListener mListener;

    /**
     * The word goes into the arguments so that onCreateView can read it again after the fragment
     * is recreated.
     */
    public static DefinitionDialogFragment newInstance(String word) {
        DefinitionDialogFragment f = new DefinitionDialogFragment();

        Bundle args = new Bundle();
        args.putString(WORD_KEY, word);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logScreenView(getActivity(), ANALYTICS_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_definition, container, false);

        ImageButton wordnikButton = (ImageButton) v.findViewById(R.id.wordnik_image_button);
        wordnikButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                        "definition_dialog_fragment", "wordnik_button_tapped");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wordnik.com"));
                startActivity(intent);
            }
        });
        Button closeButton = (Button)v.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                        "definition_dialog_fragment", "closed_button_tapped");
                dismiss();
            }
        });

        // The lookup starts from onCreateView, so each new view triggers a new fetch.
        Bundle args = getArguments();
        String word = args.getString(WORD_KEY);
        lookupDefinition(word);
        // A touch outside the dialog cancels it, which reaches onCancel and notifies the listener.
        getDialog().setCanceledOnTouchOutside(true);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the reference cleared, a message processed after destruction is dropped instead of
        // reaching setDefinition.
        mAsyncHandler.attachFragment(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is attached before resume is called, so anything the handler processes on
        // resuming finds a fragment.
        mAsyncHandler.attachFragment(this);
        mAsyncHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAsyncHandler.pause();
    }

    @Override
    public void dismiss() {
        // The listener is told before the dialog goes away; onAttach sets mListener, and it always
        // runs before any dismiss.
        mListener.onDialogClosed();
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (DefinitionDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DefinitionDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mListener.onDialogClosed();
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Loader<ArrayList<WordDefinition>> onCreateLoader(int id, Bundle args) {

        // Reads the lower-cased word that lookupDefinition put in the bundle, not the fragment
        // arguments.
        String word = args.getString(WORD_KEY);
        return new LookupDefinitionLoader(getActivity(), word);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<WordDefinition>> loader,
                               ArrayList<WordDefinition> data) {
        // The list travels in a Bundle as a parcelable array list. A null list is stored and read
        // back as null, which setDefinition treats as an error.
        Message message = new Message();
        message.what = DEFINITION_ID;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEFINITION_KEY, data);
        message.setData(bundle);
        mAsyncHandler.sendMessage(message);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<WordDefinition>> loader) {

    }

    private void lookupDefinition(String word) {
        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.lookup_definition_dialog_message));
        builder.setProgressBar(true, true);
        // Shown under its own tag so setDefinition can find and dismiss it; each cross-reference
        // lookup shows another one.
        builder.build().show(getFragmentManager(), PROGRESS_DIALOG_KEY);
        // Lower-cased in the root locale; this is also the text shown and logged.
        mWord = word.toLowerCase(Locale.ROOT);
        Bundle bundle = new Bundle();
        bundle.putString(WORD_KEY, mWord);
        // restartLoader drops any loader under the same id, so a cross-reference tap replaces a
        // lookup still in flight. forceLoad starts the fetch because this loader does not override
        // onStartLoading.
        getLoaderManager().restartLoader(DEFINITION_LOADER_ID, bundle, this).forceLoad();
    }

    protected void setDefinition(ArrayList<WordDefinition> definition) {

        // parameter will be null if there was an error

        View view = getView();

        // Looked up by tag; it is absent when no progress dialog is showing.
        DialogFragment progressDialogFragment =
                (DialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_KEY);

        if (progressDialogFragment != null) {

            progressDialogFragment.dismiss();
        }

        TextView wordTextView = (TextView) view.findViewById(R.id.word_text_view);
        // The heading shows the lower-cased word, underlined to mark it as tappable; a tap opens
        // that word's page on the external dictionary site.
        SpannableString spannableString = new SpannableString(mWord);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        wordTextView.setText(spannableString);
        wordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mWord != null) {

                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                            "definition_dialog_fragment", "word_tapped");
                    String url = String.format("https://www.wordnik.com/words/%s", mWord);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        TextView definitionTextView = (TextView) view.findViewById(R.id.definition_text_view);

        // A null list gets the error dialog and a timeout event, and the definition text keeps
        // whatever it showed before.
        if (definition == null) {
            GenericFragmentDialog.showErrorDialog(getActivity(), getString(R.string.lookup_definition_timeout_dialog_message))
                    .show(getFragmentManager(), ERROR_DIALOG_KEY);
            AnalyticsLogger.logAnalyticsEvent(getContext(), "definition", "timeout", mWord);
        } else if (definition.size() > 0) {

            AnalyticsLogger.logAnalyticsEvent(getContext(), "definition", "found", mWord);
            // Records which parts of speech already have a section, so each appears once, in the
            // order of its first definition.
            ArrayList<String> partOfSpeechList = new ArrayList<>();
            SpannableStringBuilder builder = new SpannableStringBuilder();

            for (WordDefinition d : definition) {

                // A missing part of speech is replaced in the object itself with the localized
                // unknown label, so later comparisons and headers use that label.
                if (d.partOfSpeech == null) {

                    d.partOfSpeech = getString(R.string.word_definition_word_type_unknown);
                }
                if (!partOfSpeechList.contains(d.partOfSpeech)) {

                    // The header is the part of speech, a dash and a blank line; the italic span
                    // stops one short of the end, leaving the last newline unstyled.
                    String partOfSpeech = String.format("%s-\n\n", d.partOfSpeech);
                    builder.append(partOfSpeech);
                    builder.setSpan(
                            new StyleSpan(Typeface.ITALIC),
                            builder.length() - partOfSpeech.length(),
                            builder.length() - 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Numbering restarts at 1 in each section. Example: noun A, verb B, noun C
                    // give a noun section with A as 1 and C as 2, then a verb section with B as 1.
                    int i = 1;
                    for (WordDefinition d2 : definition) {

                        // The inner loop can reach entries the outer loop has not visited yet, so
                        // it applies the same null replacement before equals.
                        if (d2.partOfSpeech == null) {

                            d2.partOfSpeech = getString(R.string.word_definition_word_type_unknown);
                        }
                        if (d2.partOfSpeech.equals(d.partOfSpeech)) {

                            final String definitionString = d2.text;
                            final String crossReference = d2.crossReference;
                            if (crossReference != null && !crossReference.isEmpty()) {
                                // Word boundaries and quoting let only whole, literal,
                                // case-sensitive occurrences of the cross-reference match.
                                String pattern = "\\b" + Pattern.quote(d2.crossReference) + "\\b";
                                Pattern p = Pattern.compile(pattern);
                                Matcher matcher = p.matcher(definitionString);
                                String aDefinition =
                                        String.format(Locale.getDefault(), "%d. %s\n", i, definitionString);
                                builder.append(aDefinition);
                                while (matcher.find()) {
                                    final String relatedWord = d2.crossReference;
                                    // Each match gets its own span; a tap reruns lookupDefinition
                                    // with the cross-reference and replaces this dialog's content.
                                    ClickableSpan clickable = new ClickableSpan() {

                                        public void onClick(View view) {
                                            lookupDefinition(relatedWord);
                                        }
                                    };
                                    // After the append, the definition text starts at the builder
                                    // length minus the text length minus 1, the 1 being the
                                    // trailing newline. Example: appending "1. see run\n" (11
                                    // chars) to an empty builder for the text "see run" (7 chars),
                                    // with a match at 4 to 7, gives a span from 7 to 10, covering
                                    // "run".
                                    builder.setSpan(
                                            clickable,
                                            builder.length() - definitionString.length() + matcher.start() - 1,
                                            builder.length() - definitionString.length() + matcher.end() - 1,
                                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            } else {

                                String aDefinition =
                                        String.format(Locale.getDefault(), "%d. %s\n", i, definitionString);
                                builder.append(aDefinition);
                            }
                            // SourceLabels maps the attribution text to the label shown under each
                            // definition.
                            String sourceLabel =
                                    SourceLabels.getSourceLabel(d2.attributionText, getContext());
                            builder.append(String.format(Locale.getDefault(), "%s\n\n", sourceLabel));
                            // The appended text is the label plus two newlines, so the start is
                            // the length minus the label length minus 2. Both spans cover the
                            // label and its first newline.
                            builder.setSpan(
                                    new StyleSpan(Typeface.ITALIC),
                                    builder.length() - sourceLabel.length() - 2,
                                    builder.length() - 1,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            builder.setSpan(
                                    new RelativeSizeSpan(0.75f),
                                    builder.length() - sourceLabel.length() - 2,
                                    builder.length() - 1,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            ++i;
                        }
                    }
                    // An extra newline separates one part-of-speech section from the next.
                    builder.append("\n");
                    partOfSpeechList.add(d.partOfSpeech);
                }
            }
            definitionTextView.setText(builder);
            // LinkMovementMethod lets the ClickableSpans receive taps.
            definitionTextView.setLinksClickable(true);
            definitionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {

            // An empty list means the service returned no definitions, and the not-found text
            // replaces the view's content.
            definitionTextView.setText(getString(R.string.lookup_definition_not_found_dialog_message));
            AnalyticsLogger.logAnalyticsEvent(getContext(), "definition", "not_found", mWord);
        }
        ((ScrollView) view.findViewById(R.id.definition_scroll_view)).fullScroll(View.FOCUS_UP);
    }
}
