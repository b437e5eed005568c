/*
 * Runs a three-page welcome flow in a fragment pager, with back navigation that steps to the
 * previous page and leaves the task from the first. A header graphic set in light and dark
 * variants follows the current page through setCurrentPage. When the download-required dialog is
 * confirmed, a non-cancellable progress dialog is shown and a dictionary download starts. The
 * shared mDictionaryInstallListener finds that dialog again by its tag to update or close it. On
 * success the listener stores the new dictionary in the default shared preferences and makes it
 * active on the application's dictionary. On failure, or if the download is declined, the game
 * page is reset to mCurrentDictionary.
 */
package com.sytetor.zenrador.welcome;

import app.core.AppPreferences;
import app.core.WindowInsetsHelper;
import app.permission.GameHelper;
import app.permission.ThemeHelper;
import app.scoring.GameType;
import app.scoring.LanguageRules;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.ZenraDorFreeApplication;
import com.sytetor.zenrador.ui.GenericFragmentDialog;
import com.sytetor.zenrador.ui.MessageDialog;

import dictionary.DictionaryDownloader;
import dictionary.SearchListener;
import dictionary.WordDictionary;

public class WelcomeActivity extends FragmentActivity implements
        GenericFragmentDialog.ButtonPressListener
{
    /**
     * This count must match the cases in getItem (0 to 2) and the three graphics per theme in
     * setCurrentPage; raising it without adding cases makes getItem return null for the new
     * positions.
     */
    private static final int NUM_PAGES = 3;
    protected PagingViewPager mPager;
    private ScreenSlidePagerAdapter mScreenSlidePagerAdapter;

    protected static final String FRAGMENT_DOWNLOAD_REQUIRED_TAG = "download_required_dialog";
    /**
     * The install listener finds the progress dialog only through this tag, so the tag used in
     * show must stay identical.
     */
    protected static final String FRAGMENT_DIALOG_TAG = "progress_dialog";
    /**
     * mCurrentDictionary is what the game page reverts to after a declined or failed download;
     * mFutureDictionary is the one being downloaded and becomes current only in onComplete.
     */
    protected WordDictionary.DictionaryType mCurrentDictionary;
    protected WordDictionary.DictionaryType mFutureDictionary;

    @Override
    public Resources.Theme getTheme()
    {
        // The base theme is passed through ThemeHelper on every lookup, so views are styled with
        // the theme ThemeHelper applies rather than the plain one.
        Resources.Theme theme = super.getTheme();
        theme = ThemeHelper.applyTheme(this,theme);
        return theme;
    }

    /**
     * Handles the back button being pressed on the activity.
     */
    public void handleBackPressed()
    {
        // On the first page, finishAffinity closes this activity and those below it in the task;
        // otherwise the pager moves back one page, for example from page 2 to page 1.
        if(mPager.getCurrentItem() == 0)
        {
            finishAffinity();
        }
        else
        {
            mPager.setCurrentItem(mPager.getCurrentItem()-1);
        }
    }

    @Override
    public void onButtonPress(
            String tag,
            GenericFragmentDialog.ButtonType buttonType)
    {
        // Only the download-required dialog is handled here; presses from any other tagged dialog
        // are ignored.
        if ((tag.equals(FRAGMENT_DOWNLOAD_REQUIRED_TAG))) {
            // reset dictionary spinner selection to what we started with.
            final DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);

            if (buttonType == GenericFragmentDialog.ButtonType.POSITIVE_BUTTON) {
                int downloadIcon = GameHelper.resolveThemeAttribute(this,R.attr.downloadDrawable);
                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this);
                builder.setTitle(getString(R.string.messageTitleDownloading));
                builder.setTitleImage(downloadIcon);
                // The message starts at 0 percent; onProgress rewrites it as the download
                // advances.
                builder.setMessage(String.format(getString(R.string.messageDownloadPercent), 0));
                builder.setProgressBar(true, false);
                // Because the dialog cannot be cancelled, only the listener's onCancelled,
                // onFailed or onComplete callbacks close it.
                builder.setCancelable(false);
                GenericFragmentDialog dialog2 = builder.build();
                // Retaining the instance keeps the dialog fragment through configuration changes,
                // so later progress callbacks can still find it by tag.
                dialog2.setRetainInstance(true);
                dialog2.show(getSupportFragmentManager(), FRAGMENT_DIALOG_TAG);//this is the tag

                // The download begins only after the progress dialog is shown, so the first
                // progress callback already has a dialog to update.
                DictionaryDownloader.getInstance().download(this, mFutureDictionary, mDictionaryInstallListener);
            } else {
                // user canceled the download, revert to previous language in UI.
                WelcomeFragmentGame game = (WelcomeFragmentGame)mScreenSlidePagerAdapter.getCurrentFragment();
                // The cast assumes the pager's current fragment is the game page; it is null until
                // the adapter has set a primary item.
                if(game != null)
                {
                    game.setLanguage(mCurrentDictionary);
                }
            }
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
    }

    protected SearchListener mDictionaryInstallListener =  new SearchListener() {
        @Override
        public void onProgress(int percentage)
        {
            // updating progress bar value
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_TAG);
            // Every callback tolerates a missing dialog; the casts below require the fragment's
            // dialog to be a MessageDialog.
            if (dialog != null)
            {
                ((MessageDialog) dialog.getDialog()).setProgress(percentage);
                // The same format string as the initial message, so with 45 the header shows the
                // 45 percent form of messageDownloadPercent.
                String text = String.format(getString(R.string.messageDownloadPercent), percentage);

                // Set the text in the progress bar
                ((MessageDialog) dialog.getDialog()).setHeaderText(text);
            }
        }


        @Override
        public void onCancelled() {
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_TAG);
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailed() {
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_TAG);
            if (dialog != null)
            {
                dialog.dismiss();
            }

            // The error dialog is shown after the progress dialog is dismissed, so the two are
            // never on screen together.
            GenericFragmentDialog.showErrorDialog(WelcomeActivity.this,
                getResources().getString(R.string.messageDownloadError))
                    .show(getSupportFragmentManager(), "error_dialog");//this is the tag

            // revert the selection in the spinner back to what we had.
            WelcomeFragmentGame game = (WelcomeFragmentGame)mScreenSlidePagerAdapter.getCurrentFragment();
            if(game != null)
            {
                game.setLanguage(mCurrentDictionary);
            }
        }

        @Override
        public void onComplete()
        {
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_TAG);
            if (dialog != null) {
                dialog.dismiss();
            }

            // The progress dialog is replaced by a completion dialog that the user closes with the
            // OK button.
            int downloadIcon = GameHelper.resolveThemeAttribute(WelcomeActivity.this, R.attr.downloadDrawable);

            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(WelcomeActivity.this);
            builder.setTitle(getString(R.string.messageTitleDownloadComplete));
            builder.setTitleImage(downloadIcon);
            builder.setMessage(getString(R.string.messageDownloadComplete));
            builder.setDismissButton(getString(R.string.okbutton));
            GenericFragmentDialog dialog2 = builder.build();
            dialog2.show(getSupportFragmentManager(), "download_complete_dialog");//this is the tag

            // set the UI to show the new dictionary we downloaded, because we just
            // made that one active in the cache.
            WelcomeFragmentGame game = (WelcomeFragmentGame)mScreenSlidePagerAdapter.getCurrentFragment();
            if(game != null)
            {
                game.setLanguage(mFutureDictionary);
            }

            // remember the newly installed dictionary and make it the active one.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
            SharedPreferences.Editor editor = prefs.edit();
            // The dictionary is stored as its enum ordinal in string form, for example the third
            // constant as "2"; reordering the enum constants would change which dictionary a
            // stored value refers to.
            editor.putString("dictionary_v5", String.valueOf(mFutureDictionary.ordinal()));
            editor.apply();
            // Updating mCurrentDictionary makes any later declined or failed download revert to
            // this newly installed dictionary.
            mCurrentDictionary = mFutureDictionary;
            ((ZenraDorFreeApplication)getApplicationContext()).getDictionary().setDictionaryType(mCurrentDictionary);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        setFinishOnTouchOutside(false);

        // Masking screenLayout leaves only the size bits; every size other than xlarge is locked
        // to portrait.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // handle the back key to navigate back through the pages.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        };
        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is started and replaces the default back behaviour with page stepping.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        mPager = findViewById(R.id.pager);
        // The pager adapter, which provides the pages to the view pager widget.
        mScreenSlidePagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mScreenSlidePagerAdapter);

        // These header views must be found here before setCurrentPage runs, since that method uses
        // them without null checks.
        mLightPageView = findViewById(R.id.light_page_view);
        mLightPage1 = findViewById(R.id.light_page1);
        mLightPage2 = findViewById(R.id.light_page2);
        mLightPage3 = findViewById(R.id.light_page3);

        mDarkPageView = findViewById(R.id.dark_page_view);
        mDarkPage1 = findViewById(R.id.dark_page1);
        mDarkPage2 = findViewById(R.id.dark_page2);
        mDarkPage3 = findViewById(R.id.dark_page3);

        WindowInsetsHelper.applyInsetsPadding(findViewById(R.id.pager),true,false,false,false);
        WindowInsetsHelper.applyInsetsPadding(findViewById(R.id.linearLayoutPress),false,true,false,false);
    }

    private View mLightPageView;
    private View mLightPage1;
    private View mLightPage2;
    private View mLightPage3;

    private View mDarkPageView;
    private View mDarkPage1;
    private View mDarkPage2;
    private View mDarkPage3;

    /**
     * Supplies the three welcome pages and remembers which fragment the pager last made primary,
     * which is how the activity reaches the game page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {

        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch(position)
            {
                case 0:
                    return WelcomeFragmentMode.newInstance();
                case 1:
                    return WelcomeFragmentGame.newInstance();
                case 2:
                    return WelcomeFragmentTheme.newInstance();
            }
            // Any position outside 0 to 2 yields null.
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // setPrimaryItem is called as the shown page changes, so currentFragment follows the
            // page on screen before the superclass call.
            if (getCurrentFragment() != object)
            {
                currentFragment = ((Fragment) object);
            }

            super.setPrimaryItem(container, position, object);

        }

        @Override
        public int getCount()
        {
            return NUM_PAGES;
        }

        public Fragment getCurrentFragment()
        {
            return currentFragment;
        }

        private Fragment currentFragment;
    }

    /**
     * Sets which graphic to display at the top of the screen
     * @param page page to display
     */
    protected void setCurrentPage(int page)
    {
        // The theme is read on every call, so the visible container switches if the preference
        // changed; the other theme's container is hidden entirely.
        boolean isDark = AppPreferences.isDarkTheme(this);

        if(isDark)
        {
            mDarkPageView.setVisibility(View.VISIBLE);
            mLightPageView.setVisibility(View.GONE);
        }
        else
        {
            mLightPageView.setVisibility(View.VISIBLE);
            mDarkPageView.setVisibility(View.GONE);
        }

        // A page outside 0 to 2 changes only the container visibility and leaves the per-page
        // graphics as they were.
        switch(page)
        {
            case 0:
                if(isDark)
                {
                    mDarkPage1.setVisibility(View.VISIBLE);
                    mDarkPage2.setVisibility(View.GONE);
                    mDarkPage3.setVisibility(View.GONE);
                }
                else
                {
                    mLightPage1.setVisibility(View.VISIBLE);
                    mLightPage2.setVisibility(View.GONE);
                    mLightPage3.setVisibility(View.GONE);
                }
                break;
            case 1:
                if(isDark)
                {
                    mDarkPage1.setVisibility(View.GONE);
                    mDarkPage2.setVisibility(View.VISIBLE);
                    mDarkPage3.setVisibility(View.GONE);
                }
                else
                {
                    mLightPage1.setVisibility(View.GONE);
                    mLightPage2.setVisibility(View.VISIBLE);
                    mLightPage3.setVisibility(View.GONE);
                }
                break;
            case 2:
                if(isDark)
                {
                    mDarkPage1.setVisibility(View.GONE);
                    mDarkPage2.setVisibility(View.GONE);
                    mDarkPage3.setVisibility(View.VISIBLE);
                }
                else
                {
                    mLightPage1.setVisibility(View.GONE);
                    mLightPage2.setVisibility(View.GONE);
                    mLightPage3.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Labels are read by position in parallel with WordDictionary.DictionaryType.values(), so
     * position i describes the i-th dictionary constant.
     */
    protected static class DictionarySpinnerAdapter extends ArrayAdapter
    {
        Activity activity;
        String[] labels;
        /**
         * Stays null until setAvailability is called; getDropDownView passes it as it is to
         * LanguageRules.
         */
        GameType availability;

        public DictionarySpinnerAdapter(Activity context,int resourceId,String[] objects)
        {
            super(context, resourceId, objects);
            activity = context;
            labels = objects;
        }

        public void setAvailability(GameType value)
        {
            availability = value;
            // Notifying the data change makes an open drop-down redraw its rows with the new
            // availability.
            notifyDataSetChanged();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View row;
            // A fresh row is inflated on every call and convertView is unused, so a grey colour
            // set on one row cannot carry over into another.
            row = inflater.inflate(R.layout.spinner_row, parent, false);
            CheckedTextView label = (CheckedTextView)row.findViewById(R.id.spinner_item);
            label.setText(labels[position]);

            // grey out dictionaries that the current game does not support
            if(!LanguageRules.supportsDictionary(availability,WordDictionary.DictionaryType.values()[position]))
            {
                // Alpha 0x40 of 0xFF gives about a quarter opacity on mid grey for entries
                // LanguageRules rejects.
                label.setTextColor(Color.argb(0x40,0x7F,0x7F,0x7F));
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Returning false reports that items may differ in enabled state, although isEnabled
            // below returns true for every position, so greyed entries can still be selected.
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }
    }
}
