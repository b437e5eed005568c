/*
 * Setup screen where the user picks a play mode, a game type and a dictionary before continuing.
 * Each choice is saved at once to the default shared preferences under "mode_select",
 * "game_select" and "dictionary_v5", and spinner positions double as GameType and Dictionary
 * ordinals. currentDictionary is the dictionary in use and futureDictionary is the latest spinner
 * pick. Picking a supported dictionary that is not installed opens a download prompt; its positive
 * button starts DictionaryDownloader with downloadListener, which promotes futureDictionary when
 * the download completes or reverts the spinner on error. The listener is registered only between
 * onResume and onPause.
 */
package com.sytetor.zenrador;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytetor.zenrador.dictionary.DictionaryDownloader;
import com.sytetor.zenrador.dictionary.DictionaryListener;
import com.sytetor.zenrador.dictionary.DictionaryManager;
import com.sytetor.zenrador.dictionary.DictionaryManager.Dictionary;
import com.sytetor.zenrador.game.GameCompatibility;
import com.sytetor.zenrador.game.GameType;
import com.sytetor.zenrador.ui.AlertDialogFragment;
import com.sytetor.zenrador.ui.EulaDialogFragment;
import com.sytetor.zenrador.ui.ProgressDialogFragment;

public class WelcomeActivity extends FragmentActivity implements  AdapterView.OnItemSelectedListener, AlertDialogFragment.Listener {

    private SharedPreferences prefs;
    private ArrayAdapter<CharSequence> gameAdapter;
    private DictionarySpinnerAdapter dictionaryAdapter;
    private Spinner gameSpinner, dictionarySpinner;

    /**
     * currentDictionary is the committed choice, written to preferences and selected in the
     * DictionaryManager. futureDictionary holds the latest spinner pick, which may still be
     * waiting on a download.
     */
    private Dictionary currentDictionary, futureDictionary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView classicModeButton = (ImageView)findViewById(R.id.classic_mode_button);
        final ImageView boardModeButton = (ImageView)findViewById(R.id.board_mode_button);

        gameSpinner = (Spinner)findViewById(R.id.game_select_spinner);
        dictionarySpinner = (Spinner)findViewById(R.id.language_select_spinner);
        TextView eulaWarnText = (TextView)findViewById(R.id.eula_warn_tv);

        Button continueButton = (Button)findViewById(R.id.select_game_continue_button);
        Button cancelButton = (Button)findViewById(R.id.select_game_cancel_button);

        classicModeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The two mode buttons act as a radio pair: each one shows its own selected image,
                // resets the other button's image, and stores "0" for classic mode or "1" for
                // board mode.
                classicModeButton.setImageResource(R.drawable.choice_classic_1);
                boardModeButton.setImageResource(R.drawable.choice_solver_plain_0);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mode_select", "0");
                editor.commit();
            }
        });

        boardModeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                classicModeButton.setImageResource(R.drawable.choice_classic_0);
                boardModeButton.setImageResource(R.drawable.choice_solver_plain_1);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mode_select", "1");
                editor.commit();
            }
        });

        gameAdapter = ArrayAdapter.createFromResource(this, R.array.game_select_str, android.R.layout.simple_spinner_item);
        gameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gameSpinner.setAdapter(gameAdapter);

        dictionaryAdapter = new DictionarySpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.dictionary_entries_str));
        dictionaryAdapter.setDropDownViewResource(R.layout.game_select_spinner_row);
        dictionarySpinner.setAdapter(dictionaryAdapter);

        // game_select is stored as a string and defaults to "0". Its value is both the spinner
        // position and the GameType ordinal, so the game_select_str array must list the games in
        // GameType order.
        int index = Integer.parseInt(prefs.getString("game_select", "0"));
        gameSpinner.setSelection(index);
        // The game type is set before the dropdown is shown so that entries the game does not
        // support are already greyed.
        dictionaryAdapter.setGameType(GameType.values()[index]);

        eulaWarnText.setText(Html.fromHtml(getString(R.string.eula_warn_text)), TextView.BufferType.SPANNABLE);
        eulaWarnText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                EulaDialogFragment.newInstance().show(getSupportFragmentManager(), "eula_dialog");
            }

        });

        continueButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Continue clears the premium flag and reports RESULT_OK. Cancel reports
                // RESULT_CANCELED without touching the premium flag.
                PremiumState.setPremium(WelcomeActivity.this, false);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // On a fresh start the committed dictionary comes from preferences and nothing is pending.
        // After recreation both ordinals come back from onSaveInstanceState, so a pick still
        // waiting on a download is kept.
        if (savedInstanceState == null) {
            
            // Restore current dictionary from preferences
            index = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
            currentDictionary = Dictionary.values()[index];

            futureDictionary = currentDictionary;

            dictionarySpinner.setSelection(index);
        } else {
            
            // Restore current dictionary from savedInstanceState
            currentDictionary = Dictionary.values()[savedInstanceState.getInt("current_dictionary")];

            dictionarySpinner.setSelection(savedInstanceState.getInt("current_dictionary"));

            futureDictionary = Dictionary.values()[savedInstanceState.getInt("future_dictionary")];
        }
        
        // Both listeners are attached in posted runnables that run after onCreate returns, so the
        // setSelection calls above are made while no listener is attached.
        gameSpinner.post(new Runnable() {

            public void run() {

                gameSpinner.setOnItemSelectedListener(WelcomeActivity.this);
            }

        });
        
        dictionarySpinner.post(new Runnable() {

            public void run() {

                dictionarySpinner.setOnItemSelectedListener(WelcomeActivity.this);
            }

        });
    }

    // Listener for dictionary downloads
    private DictionaryListener downloadListener = new DictionaryListener() {

        // The progress dialog is looked up by tag on each update; if it is absent, the update is
        // dropped.
        public void onDownloadProgress(int progress) {

            Fragment f = getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (f != null) {

                DialogFragment df = (DialogFragment)f;

                ((ProgressDialogFragment)df.getDialog()).setProgress(progress);
                ((ProgressDialogFragment)df.getDialog()).setMessage(String.format(getString(R.string.dictionary_download_progress_msg), progress));
            }

        }

        // Completion replaces the progress dialog with a confirmation, then commits
        // futureDictionary: the spinner, the stored preference, currentDictionary and the
        // DictionaryManager selection all move to it.
        public void onDownloadComplete() {

            Fragment f = getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (f != null) {

                ((DialogFragment)f).dismiss();
            }

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(WelcomeActivity.this);
            builder.setTitle(getString(R.string.dictionary_download_complete_title));
            builder.setIcon(R.drawable.inset_download);
            builder.setMessage(getString(R.string.dictionary_download_complete_msg));
            builder.setOkButton(getString(R.string.ok));
            builder.build().show(getSupportFragmentManager(), "download_complete_dialog");

            dictionarySpinner.setSelection(futureDictionary.ordinal());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("dictionary_v5", String.valueOf(futureDictionary.ordinal()));
            editor.commit();

            currentDictionary = futureDictionary;

            ((ZenraDorApplication)getApplicationContext()).getDictionaryManager().select(currentDictionary);
        }

        public void onDownloadCancelled() {

            // Dismiss the dialog
            Fragment f = getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (f != null) {

                ((DialogFragment)f).dismiss();
            }
        }

        // On failure the spinner returns to currentDictionary, and preferences and the manager
        // stay on the old dictionary.
        public void onDownloadError(String msg) {

            // Dismiss the progress dialog
            Fragment f = getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (f != null) {

                ((DialogFragment)f).dismiss();
            }

            // Show the error dialog
            AlertDialogFragment dialogFragment = AlertDialogFragment.createError(WelcomeActivity.this, msg);
            dialogFragment.show(getSupportFragmentManager(), "error_dialog");

            dictionarySpinner.setSelection(currentDictionary.ordinal());
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The listener is added on resume and removed on pause, which ties it to the foreground
        // period of this activity on the shared downloader singleton.
        DictionaryDownloader.getInstance().addListener(downloadListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        DictionaryDownloader.getInstance().removeListener(downloadListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Both dictionaries are saved as ordinals so that onCreate can rebuild them from
        // Dictionary.values().
        outState.putInt("current_dictionary", currentDictionary.ordinal());
        outState.putInt("future_dictionary", futureDictionary.ordinal());
    }

    // Implement AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // A game change stores the position and re-greys the dictionary list. If the committed
        // dictionary does not support the new game, a warning appears and the dictionary spinner
        // moves to a replacement.
        if (parent == gameSpinner) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("game_select", String.valueOf(position));
            editor.commit();

            dictionaryAdapter.setGameType(GameType.values()[position]);

            if (GameCompatibility.isSupported(GameType.values()[position], currentDictionary) == false) {

                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                builder.setTitle(R.string.unsupported_dictionary_title);
                builder.setIcon(R.drawable.inset_download);
                builder.setMessage(R.string.unsupported_dictionary_msg);
                builder.setOkButton(getString(R.string.ok));
                builder.build().show(getSupportFragmentManager(), "unsupported_dictionary_dialog");

                DictionaryManager dictionaryManager = ((ZenraDorApplication)getApplicationContext()).getDictionaryManager();
                Dictionary replacement = null;
                // The loop keeps the first supported dictionary, and a later one takes over only
                // when it is installed and the current pick is not. Example: supported A is not
                // installed, while B and C are installed. The pick becomes A, then B, and C is
                // skipped because B is installed. The result is the first installed supported
                // dictionary, or else the first supported one.
                for (Dictionary d : Dictionary.values()) {
                    if (GameCompatibility.isSupported(GameType.values()[position], d) == true
                            && (replacement == null || (dictionaryManager.isAvailable(d) == true && dictionaryManager.isAvailable(replacement) == false))) {
                        replacement = d;
                    }
                }
                if (replacement != null) {
                    // The changed selection reaches the dictionary branch of onItemSelected, which
                    // either commits the replacement or asks to download it.
                    dictionarySpinner.setSelection(replacement.ordinal());
                }
            }
        } else if (parent == dictionarySpinner) {

            DictionaryManager dictionaryManager = ((ZenraDorApplication)getApplicationContext()).getDictionaryManager();

            // futureDictionary is updated before any check so the download prompt and the listener
            // know which dictionary was picked.
            futureDictionary = Dictionary.values()[position];

            // The game type is read back from preferences, not from the game spinner.
            int gameType = Integer.parseInt(prefs.getString("game_select", "0"));

            if (GameCompatibility.isSupported(GameType.values()[gameType], futureDictionary) == true) {

                // A supported, installed dictionary is committed at once. A supported one that is
                // missing triggers a prompt, and the answer arrives in onDialogButtonClick. An
                // unsupported one gets a warning and the spinner snaps back to currentDictionary.
                if (dictionaryManager.isAvailable(futureDictionary) == true) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("dictionary_v5", String.valueOf(position));
                    editor.commit();

                    currentDictionary = futureDictionary;

                    dictionaryManager.select(currentDictionary);
                } else {

                    // Launch a dialog informing user that they need to download dictionary
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                    builder.setTitle(getString(R.string.dictionary_download_required_title));
                    builder.setIcon(R.drawable.inset_download);
                    builder.setMessage(getString(R.string.dictionary_download_required_msg));
                    // The prompt cannot be cancelled, so it closes only through its buttons, and
                    // each button resolves the pending pick in onDialogButtonClick.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.yes));
                    builder.setNegativeButton(getString(R.string.no));
                    builder.build().show(getSupportFragmentManager(), "download_required_dialog");
                }

            } else {

                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                builder.setTitle(R.string.unsupported_dictionary_title);
                builder.setIcon(R.drawable.inset_download);
                builder.setMessage(R.string.unsupported_dictionary_msg);
                builder.setOkButton(getString(R.string.ok));
                builder.build().show(getSupportFragmentManager(), "unsupported_dictionary_dialog");

                dictionarySpinner.setSelection(currentDictionary.ordinal());
            }
        }
    }

    // Implement AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Dropdown rows pair entries[position] with Dictionary.values()[position], so
     * dictionary_entries_str must follow Dictionary order. Entries the current gameType does not
     * support are drawn light grey.
     */
    private static class DictionarySpinnerAdapter extends ArrayAdapter<String> {

        Activity activity;
        String[] entries;
        GameType gameType;

        public DictionarySpinnerAdapter(Activity context, int textViewResourceId, String[] objects) {

            super(context, textViewResourceId, objects);
            activity = context;
            entries = objects;
        }

        public void setGameType(GameType gameType) {

            this.gameType = gameType;

            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {

            return false;
        }

        /**
         * Every row stays selectable; unsupported picks are rejected in onItemSelected instead of
         * being disabled in the list.
         */
        @Override
        public boolean isEnabled(int position) {

            return true;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on each call, so the grey colour never carries over to a
            // supported entry and no colour reset is needed.
            View view = activity.getLayoutInflater().inflate(R.layout.game_select_spinner_row, parent, false);

            CheckedTextView tv = (CheckedTextView)view.findViewById(R.id.text1);
            tv.setText(entries[position]);

            if (GameCompatibility.isSupported(gameType, Dictionary.values()[position]) == false) {
                tv.setTextColor(Color.LTGRAY);
            }

            return view;
        }
    }

    // Implement AlertDialogFragment.Listener
    public void onDialogButtonClick(String tag, AlertDialogFragment.ButtonType buttonType) {

        // Only the download prompt is handled here; the other alert dialogs have only an OK
        // button.
        if (tag.equals("download_required_dialog") == true) {

            // The prompt is looked up before acting so it can be dismissed after either branch.
            DialogFragment df = ((DialogFragment)getSupportFragmentManager().findFragmentByTag(tag));

            if (buttonType == AlertDialogFragment.ButtonType.POSITIVE_BUTTON) {

                // Launch progress dialog
                AlertDialogFragment.Builder progressDialogBuilder = new AlertDialogFragment.Builder(this);
                progressDialogBuilder.setTitle(getString(R.string.dictionary_download_progress_title));
                progressDialogBuilder.setIcon(R.drawable.inset_download);
                progressDialogBuilder.setMessage(String.format(getString(R.string.dictionary_download_progress_msg), 0));
                progressDialogBuilder.setProgressBar(true, false);
                progressDialogBuilder.setCancelable(false);
                AlertDialogFragment progressDialog = progressDialogBuilder.build();
                // The progress dialog is retained across configuration changes, so
                // downloadListener can still find it by the "progress_dialog" tag after
                // recreation. The download then targets futureDictionary, which was set when the
                // spinner choice was made. Answering no leaves futureDictionary as it is and only
                // moves the spinner back to currentDictionary.
                progressDialog.setRetainInstance(true);
                progressDialog.show(getSupportFragmentManager(), "progress_dialog");

                // Start download in background and install listener
                DictionaryDownloader.getInstance().startDownload(this, futureDictionary, downloadListener);

            } else {

                // Revert back to the last dictionary
                dictionarySpinner.setSelection(currentDictionary.ordinal());
            }

            // The prompt is dismissed only if the lookup above found it.
            if (df != null) {

                df.dismiss();
            }
        }
    }

    // Consume the back key so the activity cannot be closed with it
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        } else {

            return false;
        }
    }
}
