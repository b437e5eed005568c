/*
 * Lists the boards kept by the application's BoardStore and lets the user start a new board, save
 * the current one under a name, load a saved one or delete one. The layout has two panes: a list
 * pane with the action buttons and a save pane with a name field. The button listeners set up in
 * onCreate either act at once or show a GenericFragmentDialog whose tag comes back as the clientId
 * in onButtonPress. A "save first?" answer opens the save pane with a PendingAction, and
 * showMainView carries that action out once the pane closes by Save or Cancel. The store's isReady
 * flag decides whether the user is asked to save before a new board or a load, and each completed
 * action clears that flag again.
 */
package com.sytetor.zenrador;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.ui.GenericFragmentDialog;
import com.sytetor.zenrador.ui.Validator;
import app.board2.BoardStore;
import app.board2.SavedBoard;
import app.core.AnalyticsLogger;
import app.core.AppPreferences;
import app.permission.GameHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ButtonPressListener so every GenericFragmentDialog shown here reports its button back
 * through onButtonPress, keyed by the tag it was shown with.
 */
public class BoardManagementActivity extends FragmentActivity implements GenericFragmentDialog.ButtonPressListener {
    private ListView           mLoadBoardListView;
    /**
     * Name of the board to load, captured before the save pane opens, because saving rebuilds the
     * list adapter and the checked row can no longer be relied on when showMainView(LOAD) runs.
     */
    private String             mLoadBoard;
    /**
     * Index of the checked list row as last read, -1 when no row is checked; handleNewBoard resets
     * it to -1.
     */
    private int                mPosition;
    /**
     * Resolved once from the theme and used as the title image of every alert dialog here.
     */
    private int                mErrorDrawableId;
    private Button             mLoadButton;
    private Button             mDeleteButton;
    private BoardStore         mBoardManager;
    @Nullable private InputMethodManager inputMethodManager;

    /**
     * These tags double as the clientId that onButtonPress switches on, so each must stay
     * distinct.
     */
    private static final String LOAD_BOARD_DIALOG_TAG   = "load_board_dialog";
    private static final String NEW_BOARD_DIALOG_TAG    = "new_board_dialog";
    private static final String DELETE_BOARD_DIALOG_TAG = "delete_board_dialog";
    private static final String SAVE_BOARD_DIALOG_TAG   = "save_board_dialog";

    /*
     * The action to take once the "input board name screen" is closed.
     */
    private enum PendingAction {
        /**
         * NOTHING returns to the list, CLOSE finishes the activity, and NEW and LOAD run the
         * new-board or load-board step after the save pane closes.
         */
        NOTHING,
        CLOSE,
        NEW,
        LOAD
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Assumes the application object is a ZenraDorFreeApplication; the cast fails otherwise.
        mBoardManager = ((ZenraDorFreeApplication) getApplicationContext()).getBoardManager();

        setContentView(R.layout.activity_load_board);
        // Tapping outside the window finishes the activity while the list pane shows; showSaveView
        // turns this off and showMainView turns it back on.
        setFinishOnTouchOutside(true);

        mLoadBoardListView = (ListView) findViewById(R.id.loadBoardListView);
        // Row positions match indexes into getSavedBoardNames(), which the load and delete paths
        // use to turn a checked position back into a board name.
        mLoadBoardListView.setAdapter(new ArrayAdapter<String>(this, R.layout.array_item, mBoardManager.getSavedBoardNames()));

        //Set the selection to the currently selected item
        final String currentBoardName = mBoardManager.getCurrentBoard();
        if (currentBoardName != null) {
            // Checks the first row whose name equals the current board; for names ["a", "b"] and
            // current board "b", row 1 is checked.
            for (int i=0; i<mBoardManager.getSavedBoardNames().length; i++) {
                if (mBoardManager.getSavedBoardNames()[i].equals(currentBoardName)) {
                    mLoadBoardListView.setItemChecked(i, true);
                    break;
                }
            }
        }

        mErrorDrawableId = GameHelper.resolveThemeAttribute(this, R.attr.errorDrawable);

        Button newButton = (Button) findViewById(R.id.newBoardButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(BoardManagementActivity.this, "app_flow", "board_management_activity", "new_button_tapped");
                // When the store reports a ready board, the user is asked whether to save it first
                // and the answer arrives under NEW_BOARD_DIALOG_TAG; otherwise the new board is
                // started straight away.
                if (mBoardManager.isReady()) {
                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(BoardManagementActivity.this);
                    builder.setTitle(getString(R.string.title_alert));
                    builder.setTitleImage(mErrorDrawableId);
                    builder.setMessage(getString(R.string.save_current_board));
                    builder.setPositiveButton(getString(R.string.save_button_title));
                    builder.setNegativeButton(getString(R.string.dont_save));
                    GenericFragmentDialog dialog = builder.build();
                    dialog.show(BoardManagementActivity.this.getSupportFragmentManager(), NEW_BOARD_DIALOG_TAG);
                } else {
                    handleNewBoard();
                }
            }
        });

        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(BoardManagementActivity.this, "app_flow", "board_management_activity", "save_button_tapped");
                // Passes no pending action, so Save ends with CLOSE and Cancel with NOTHING. The
                // prefilled name is the current board as read in onCreate.
                showSaveView(null, currentBoardName);
            }
        });

        mLoadButton = (Button) findViewById(R.id.loadBoardBoardButton);
        mLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(BoardManagementActivity.this, "app_flow", "board_management_activity", "load_button_tapped");
                // Without a checked row there is no board to load.
                if (mLoadBoardListView.getCheckedItemPosition() < 0) {
                    return;
                }
                // Same save-first prompt as for a new board; the answer arrives under
                // LOAD_BOARD_DIALOG_TAG.
                if (mBoardManager.isReady()) {
                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(BoardManagementActivity.this);
                    builder.setTitle(getString(R.string.title_alert));
                    builder.setTitleImage(mErrorDrawableId);
                    builder.setMessage(getString(R.string.save_current_board));
                    builder.setPositiveButton(getString(R.string.save_button_title));
                    builder.setNegativeButton(getString(R.string.dont_save));
                    GenericFragmentDialog dialog = builder.build();
                    dialog.show(BoardManagementActivity.this.getSupportFragmentManager(), LOAD_BOARD_DIALOG_TAG);
                } else {
                    handleLoadBoard();
                }
            }
        });

        mDeleteButton = (Button) findViewById(R.id.deleteBoardButton);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a checked row the tap does nothing and no event is logged.
                mPosition = mLoadBoardListView.getCheckedItemPosition();
                if (mPosition >= 0) {
                    AnalyticsLogger.logAnalyticsEvent(BoardManagementActivity.this, "app_flow", "board_management_activity", "delete_button_tapped");
                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(BoardManagementActivity.this);
                    builder.setTitle(getString(R.string.title_alert));
                    builder.setTitleImage(mErrorDrawableId);
                    builder.setMessage(getString(R.string.delete_board_question));
                    builder.setPositiveButton(getString(R.string.delete_board));
                    builder.setNegativeButton(getString(R.string.cancel_save));
                    GenericFragmentDialog dialog = builder.build();
                    dialog.show(BoardManagementActivity.this.getSupportFragmentManager(), DELETE_BOARD_DIALOG_TAG);
                }
            }
        });

        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(BoardManagementActivity.this, "app_flow", "board_management_activity", "close_button_tapped");
                finish();
            }
        });

        // If there is no current board, disable the "Load" and "Delete" buttons
        if ((currentBoardName == null) || (currentBoardName.isEmpty())) {
            mLoadButton.setEnabled(false);
            mDeleteButton.setEnabled(false);
        }

        // Any row tap re-enables Load and Delete, undoing the disabling done when there is no
        // current board.
        mLoadBoardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLoadButton.setEnabled(true);
                mDeleteButton.setEnabled(true);
            }
        });

        mPosition = mLoadBoardListView.getCheckedItemPosition();

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Attached as a text watcher on the board-name field, with the pattern for allowed name
        // characters and the message to show for others.
        Validator validator = new Validator(BoardManagementActivity.this, "[a-zA-Z0-9\\.]",
                "Only letters, numbers or a period can be used in a board name.");
        ((EditText) findViewById(R.id.saveBoardText)).addTextChangedListener(validator);
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the application's store when the activity is destroyed.
        mBoardManager = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView(this, getClass().toString());
    }

    @Override
    public void onButtonPress(String clientId, GenericFragmentDialog.ButtonType button) {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(clientId);
        switch (clientId) {
            case DELETE_BOARD_DIALOG_TAG:
                if (button == GenericFragmentDialog.ButtonType.POSITIVE_BUTTON) {
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "board_management_activity", "delete_board");
                    // The checked position is read again here rather than taken from mPosition,
                    // and used as an index into the current name list.
                    int position = mLoadBoardListView.getCheckedItemPosition();
                    if (position >= 0) {
                        String boardName = mBoardManager.getSavedBoardNames()[position];
                        // The current-board marker is cleared before deleting so the store does
                        // not keep pointing at a board that no longer exists.
                        if (boardName.equals(mBoardManager.getCurrentBoard())) {
                            mBoardManager.clearCurrentBoard();
                        }
                        mBoardManager.deleteSavedBoard(boardName);
                        // The list is rebuilt from the store so the deleted name disappears.
                        mLoadBoardListView.setAdapter(new ArrayAdapter<String>(this, R.layout.array_item, mBoardManager.getSavedBoardNames()));
                        mPosition = mLoadBoardListView.getCheckedItemPosition();
                        String currentBoardName = mBoardManager.getCurrentBoard();
                        // After the current board itself is deleted it has been cleared above, so
                        // Load and Delete are both disabled until a row is tapped.
                        if ((currentBoardName == null) || currentBoardName.isEmpty()) {
                            mLoadButton.setEnabled(false);
                            mDeleteButton.setEnabled(false);
                        }
                    }
                }
                break;

            case NEW_BOARD_DIALOG_TAG:
                if (button == GenericFragmentDialog.ButtonType.POSITIVE_BUTTON) {
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "board_management_activity", "new_board_save");

                        /* The user wants to save, so go to the save view */
                    showSaveView(PendingAction.NEW, mBoardManager.getCurrentBoard());
                } else {
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "board_management_activity", "new_board_dont_save");
                    handleNewBoard();
                }
                break;

            case LOAD_BOARD_DIALOG_TAG:
                if (button == GenericFragmentDialog.ButtonType.POSITIVE_BUTTON) {
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "board_management_activity", "load_board_save");
                    // Indexes with the checked row, which the Load button already required to be
                    // non-negative. The name is held in mLoadBoard because the save step replaces
                    // the list adapter.
                    mPosition = mLoadBoardListView.getCheckedItemPosition();
                    mLoadBoard = mBoardManager.getSavedBoardNames()[mPosition];
                    showSaveView(PendingAction.LOAD, mBoardManager.getCurrentBoard());
                } else {
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "board_management_activity", "load_board_dont_save");
                    handleLoadBoard();
                }
                break;

            default:
                break;
        }
    }

    /*
     * Helper method to do the actual "new board" action.
     */
    private void handleNewBoard() {
        // setReady(false) means the next New or Load does not ask about saving this fresh board.
        // The name field is also emptied before finishing.
        mBoardManager.newBoard();
        mBoardManager.setReady(false);
        mPosition = -1;
        ((EditText) findViewById(R.id.saveBoardText)).setText("");
        finish();
    }

    /*
     * Helper method to do the actual "load board" action.
     */
    private void handleLoadBoard() {
        // If no row is checked, nothing is loaded and the activity stays open.
        mPosition = mLoadBoardListView.getCheckedItemPosition();
        if (mPosition >= 0) {
            String boardName = mBoardManager.getSavedBoardNames()[mPosition];
            mBoardManager.selectBoard(boardName);
            mBoardManager.setReady(false);
            finish();
        }
    }

    /*
     * Helper method to do the actual "load board" action.
     */
    private void handleLoadBoard(String boardName) {
        // A null name, meaning no board was captured, leaves the activity open without loading
        // anything.
        if (boardName != null) {
            mBoardManager.selectBoard(boardName);
            mBoardManager.setReady(false);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no result data the activity stays open; in every other case it finishes at the end.
        if (data == null) {
            return;
        }

        SavedBoard boardBundle = null;
             /* Get the data from the result and set as the active board bundle */
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String boardString = bundle.getString("BoardBundleString");
                if (boardString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(boardString);
                        boardBundle = SavedBoard.fromJson(jsonObject);
                    } catch (JSONException e) {
                        // Malformed data: no board is reopened
                    }
                }
            }
        }

        if (boardBundle != null) {
            mBoardManager.reopenBoard(boardBundle);
        }

        finish();
    }

    private void showMainView(PendingAction action) {
        // Restores the list pane and outside-touch dismissal, and empties the name field before
        // the pending action runs.
        setFinishOnTouchOutside(true);
        ((EditText) findViewById(R.id.saveBoardText)).setText("");
        findViewById(R.id.saveBoardView).setVisibility(View.GONE);
        findViewById(R.id.loadBoardView).setVisibility(View.VISIBLE);

                /* First make sure the keyboard is closed */
        View view = getCurrentFocus();
        if (view == null) {
            // With no focused view, a fresh View supplies the window token passed to
            // hideSoftInputFromWindow.
            view = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // NEW and LOAD finish the activity through their handlers (LOAD only when a name was
        // captured), CLOSE finishes directly, and NOTHING leaves the user on the list pane.
        switch (action) {
            case NEW:
                handleNewBoard();
                break;

            case LOAD:
                handleLoadBoard(mLoadBoard);
                break;

            case CLOSE:
                finish();
                break;

            case NOTHING:
            default:
                break;
        }
    }

    private void showErrorDialog(String title) {
        // Shown under the fixed tag "dialog", which onButtonPress does not handle, so its buttons
        // trigger no action here.
        GenericFragmentDialog.showErrorDialog(this, title).show(this.getSupportFragmentManager(), "dialog");
    }

    private void showSaveView(@Nullable final PendingAction pendingAction, String boardName) {
        // Stops an outside tap from finishing the activity and discarding the typed name while the
        // save pane is open.
        setFinishOnTouchOutside(false);
        findViewById(R.id.loadBoardView).setVisibility(View.GONE);
        findViewById(R.id.saveBoardView).setVisibility(View.VISIBLE);

        final EditText text = (EditText) findViewById(R.id.saveBoardText);
        // With a null name the field keeps whatever text it already had.
        if (boardName != null) {
            text.setText(boardName);
        }

        // The listeners are replaced on each call, so they always capture the latest pendingAction
        // and name field.
        findViewById(R.id.saveCancelButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logAnalyticsEvent(BoardManagementActivity.this, "app_flow", "board_management_activity", "on_save_cancel");
                        // Cancel still carries out a NEW or LOAD pending action, only without
                        // saving; with no pending action it just returns to the list.
                        if (pendingAction != null) {
                            showMainView(pendingAction);
                        } else {
                            showMainView(PendingAction.NOTHING);
                        }

                        View view = findViewById(android.R.id.content);
                        if (view != null) {
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
        );

        findViewById(R.id.saveSaveButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logAnalyticsEvent(BoardManagementActivity.this, "app_flow", "board_management_activity", "on_save_save");
                        // An empty name shows an error dialog and leaves the save pane open with
                        // nothing saved.
                        if (text.length() == 0) {
                            showErrorDialog(getString(R.string.board_name_required));
                            return;
                        }
                        // The list is rebuilt right after the save request so the new name shows
                        // if the user returns to the list.
                        mBoardManager.requestSave(text.getText().toString());

                        // Update list view
                        mLoadBoardListView.setAdapter(
                                new ArrayAdapter<String>(BoardManagementActivity.this, R.layout.array_item, mBoardManager.getSavedBoardNames()));

                        mBoardManager.setReady(false);

                        // With no pending action, which is the case for the Save button, a
                        // successful save closes the activity through CLOSE.
                        if (pendingAction != null) {
                            showMainView(pendingAction);
                        } else {
                            showMainView(PendingAction.CLOSE);
                        }
                    }
                }
        );

                /* If the keyboard is not currently up, then put it up. */
        text.requestFocus();
        // Focus is requested first so the keyboard opens for the name field.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();

        // Styles are picked by the ordinal of the theme preference
        switch(AppPreferences.getTheme(this).ordinal()) {
            case 0:
                theme.applyStyle(R.style.Theme_DeviceDefault_ZenraDor, true);
                break;

            case 1:
                theme.applyStyle(R.style.Theme_DeviceDefault_Blue, true);
                break;

            case 2:
                theme.applyStyle(R.style.Theme_DeviceDefault_DarkGreen, true);
                break;

            default:
                break;
        }

        return theme;
    }

}
