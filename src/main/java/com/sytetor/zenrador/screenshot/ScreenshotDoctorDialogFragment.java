/*
 * Shows a thumbnail of an imported screenshot and walks the user through yes/no questions about
 * why it could not be read: wrong game, zoomed, obstructed, dimmed, then an offer to email
 * support. The URI and unknown tile count travel in the fragment arguments, written by newInstance
 * and read back in onCreate. setupStep fills the shared layout for one question and rebinds the
 * buttons, and No calls setupStep again for the next question. Yes hands over to onAnswerAccepted,
 * which shows instructions or, at the last step, builds the support email in onSendEmail.
 */
package com.sytetor.zenrador.screenshot;

import app.scoring.GameType;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.sytetor.galleryui.R;

import java.io.File;
import java.util.Locale;

import app.core.AnalyticsLogger;
import app.core.AppPreferences;

import app.log.BitmapUtils;
import app.log.ScreenInsets;

import app.permission.GameHelper;

public class ScreenshotDoctorDialogFragment extends DialogFragment {
    /**
     * Screen name reported to analytics when the dialog is created.
     */
    private static final String ANALYTICS_NAME = "ScreenshowDoctorDialogFragment";

    final private static String EMAIL_SUBJECT = "Error Importing Screenshot";
    final private static String EMAIL_RECIPIENT = "support@company.example";
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    final private static String SCREENSHOT_URI_KEY = "screenshot_uri";
    private static final String UNKNOWN_TILE_COUNT_KEY = "unknown_tile_count";

    /**
     * The order in which questions are asked comes from nextStep in setupStep, not from this
     * declaration order.
     */
    private enum ScreenshotProblem {
        WrongGameScreenshot,
        ZoomedScreenshot,
        ObstructedScreenshot,
        DimmedScreenshot,
        EmailSupport
    }

    /**
     * Use this instead of the constructor, because onCreate reads both values from the arguments.
     * The URI is stored as a string, and a null URI throws NullPointerException here.
     */
    public static ScreenshotDoctorDialogFragment newInstance(Uri screenshotUri,
                                                             int unknownTileCount) {
        ScreenshotDoctorDialogFragment frag = new ScreenshotDoctorDialogFragment();
        Bundle args = new Bundle();
        args.putString(SCREENSHOT_URI_KEY, screenshotUri.toString());
        args.putInt(UNKNOWN_TILE_COUNT_KEY, unknownTileCount);
        frag.setArguments(args);

        return frag;
    }

    private int mUnknownTileCounter;
    private Uri mScreenshotUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the back button or a touch outside close the dialog.
        setCancelable(true);

        // Reverses the toString done in newInstance.
        mScreenshotUri = Uri.parse(getArguments().getString(SCREENSHOT_URI_KEY));
        mUnknownTileCounter = getArguments().getInt(UNKNOWN_TILE_COUNT_KEY);

        AnalyticsLogger.logScreenView(getActivity(), ANALYTICS_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screenshot_doctor, container, false);
        Resources res = getResources();
        final ImageView imageView;
        final int maxWidth;
        final int maxHeight;

        // Load the screenshot into the image view
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Extra-large screens get a wide 256x160 dp box and other screens a tall 125x175 dp
            // one. applyDimension turns dp into pixels, e.g. 125 dp at density 2.0 gives 250 px.
            maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, res.getDisplayMetrics());
            maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, res.getDisplayMetrics());
        }
        else {
            maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, res.getDisplayMetrics());
            maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, res.getDisplayMetrics());
        }
        // The screenshot is decoded once here; later steps change only the example image and text
        // beside it.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getActivity(), mScreenshotUri, maxWidth, maxHeight);
        imageView = (ImageView) v.findViewById(R.id.screenshot_doctor_image);
        imageView.setImageBitmap(bitmap);

        // Every run of questions starts at the wrong-game question.
        setupStep(v, ScreenshotProblem.WrongGameScreenshot);

        return v;
    }

    private void setupStep(View v, final ScreenshotProblem problem) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string, so a non-numeric value throws
        // NumberFormatException. The parsed value is mapped to an index into the gametitles array,
        // which fills the wrong-game message.
        int selectedGameRes = Integer.parseInt(prefs.getString("game_select", "0"));
        int selectedGameIndex = GameHelper.findGameIndex(getContext(), selectedGameRes);
        String game = getResources().getStringArray(R.array.gametitles)[selectedGameIndex];

        ImageView screenshotImage = (ImageView) v.findViewById(R.id.screenshot_doctor_image);
        ImageView imageView = (ImageView) v.findViewById(R.id.screenshot_doctor_example_image);
        TextView textView = (TextView) v.findViewById(R.id.screenshot_doctor_user_text);
        Button yesButton = (Button) v.findViewById(R.id.screenshot_doctor_yes);
        Button noButton = (Button) v.findViewById(R.id.screenshot_doctor_no);
        ImageView closeButton = (ImageView) v.findViewById(R.id.screenshot_doctor_close);

        ScreenshotProblem nextStep;

        // Each case sets this step's example image and text and picks the question that No leads
        // to. EmailSupport also hides both images and the No button, and no later step shows them
        // again.
        switch (problem) {
            case WrongGameScreenshot:
                nextStep = ScreenshotProblem.ZoomedScreenshot;
                imageView.setImageResource(R.drawable.example_game_error);
                textView.setText(String.format(getString(R.string.screenshot_doctor_wrong_game_screenshot), game));
                break;

            case ObstructedScreenshot:
                nextStep = ScreenshotProblem.DimmedScreenshot;
                imageView.setImageResource(R.drawable.example_obstructed_screenshot);
                textView.setText(R.string.screenshot_doctor_obstructed_screenshot);
                break;

            case ZoomedScreenshot:
                nextStep = ScreenshotProblem.ObstructedScreenshot;
                imageView.setImageResource(R.drawable.example_zoomed_screenshot);
                textView.setText(R.string.screenshot_doctor_zoomed_screenshot);
                break;

            case DimmedScreenshot:
                nextStep = ScreenshotProblem.EmailSupport;
                imageView.setImageResource(R.drawable.example_dimmed_screenshot);
                textView.setText(R.string.screenshot_doctor_dimmed_screenshot);
                break;

            case EmailSupport:
                // Points to itself, but No is hidden at this step.
                nextStep = ScreenshotProblem.EmailSupport;
                screenshotImage.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                textView.setText(R.string.screenshot_doctor_email_support);
                yesButton.setText(R.string.send_email);
                noButton.setVisibility(View.GONE);
                break;

            // Every enum constant has its own case; this only repeats the wrong-game setup as a
            // fallback.
            default:
                nextStep = ScreenshotProblem.ZoomedScreenshot;
                imageView.setImageResource(R.drawable.example_game_error);
                textView.setText(String.format(getString(R.string.screenshot_doctor_wrong_game_screenshot), game));
                break;
        }

        // Listeners are replaced on every call, so each button acts on the question now shown.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerAccepted(problem);
            }
        });

        // Copied to a final local so the anonymous listener can capture it.
        final ScreenshotProblem finalStep = nextStep;
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView() is needed because the click's v parameter is the No button, not the
                // root layout.
                setupStep(getView(), finalStep);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which question was showing when the user closed the dialog.
                AnalyticsLogger.logAnalyticsEvent(getContext(),
                        "user_action",
                        "exit_button_press", problem.toString());
                dismiss();
            }
        });
    }

    // User confirmed that we guessed the problem correctly
    private void onAnswerAccepted(ScreenshotProblem problem) {

        AnalyticsLogger.logAnalyticsEvent(getContext(),
                "user_action",
                "accepted_answer", problem.toString());

        TextView textView = (TextView) getView().findViewById(R.id.screenshot_doctor_user_text);
        Button yesButton = (Button) getView().findViewById(R.id.screenshot_doctor_yes);
        Button noButton = (Button) getView().findViewById(R.id.screenshot_doctor_no);

        yesButton.setText(R.string.ok);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        noButton.setVisibility(View.GONE);

        switch (problem) {
            case WrongGameScreenshot:
                textView.setText(R.string.screenshot_doctor_import_other_game);
                break;

            case ObstructedScreenshot:
                textView.setText(R.string.screenshot_doctor_obstructed_screenshot_instructions);
                break;

            case DimmedScreenshot:
                textView.setText(R.string.screenshot_doctor_dims_screenshot_instructions);
                break;

            case ZoomedScreenshot:
                textView.setText(R.string.screenshot_doctor_zoomed_screenshot_instructions);
                break;

            // Only EmailSupport reaches here because the others have their own cases. The email
            // chooser is launched and the dialog closes at once, so the OK text set above is never
            // seen.
            default:
                onSendEmail();
                dismiss();
        }
    }

    private void onSendEmail() {
        String appVersion = null;
        String screenshotFilenameString = null;

        try {
            // versionName of this app's own package; if the lookup fails, "?.?.?" is reported
            // instead.
            appVersion = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutDialog", "Package name not found!");
            appVersion = "?.?.?";
        }

        // If we have a content URI, look up the display name instead.
        screenshotFilenameString = mScreenshotUri.toString();
        // For content URIs the provider's DISPLAY_NAME replaces the URI string. If the query
        // returns null or no rows, the URI string is kept, and the cursor is closed in finally
        // even if reading throws.
        if (mScreenshotUri.toString().startsWith("content:/")) {
            Cursor cursor = null;

            try {
                cursor = getActivity().getContentResolver().query(mScreenshotUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    screenshotFilenameString = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // We've got a file name, but we want to report just the file name - not the whole path
        int lastSlash = screenshotFilenameString.lastIndexOf(File.separator);
        // Example: "/storage/Pictures/shot.png" becomes "shot.png"; a name without a separator is
        // left as is.
        if (lastSlash != -1) {
            screenshotFilenameString = screenshotFilenameString.substring(lastSlash+1);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The same preference value is used directly as a GameType ordinal and is also passed
        // through findGameIndex for the title. An ordinal outside GameType's range throws
        // ArrayIndexOutOfBoundsException.
        int uiGameSelection = Integer.parseInt(prefs.getString("game_select", "0"));
        GameType gameType = GameType.values()[uiGameSelection];
        int selectedGameValue = GameHelper.findGameIndex(getContext(), uiGameSelection);
        String selectedGameString = getResources().getStringArray(R.array.gametitles)[selectedGameValue];
        // Both flags only go into the report text; true and false apply when the preference is
        // absent.
        boolean useServerOCR = prefs.getBoolean("use_server_OCR", true);
        boolean wwfLegacyAlgorithmBoolean = prefs.getBoolean("wwf_legacy_algorithm", false);

        ScreenInsets screenInsets = ScreenInsets.fromActivity(getActivity());
        // The usable width and height line takes the right and bottom insets from ScreenInsets.
        // Numbers use the default locale, so font scale and density may show a comma as the
        // decimal separator.
        String reportString = "Please add screenshot support for my Android device.  My device is:\n"
                + "Manufacturer: " + Build.MANUFACTURER + "\n"
                + "Product: " + Build.PRODUCT + "\n"
                + "Model: " + Build.MODEL + "\n"
                + "Android Version: " + Build.VERSION.RELEASE + "\n"
                + "Useable Device Width/Height: " + String.format(Locale.getDefault(), "%dx%d\n", screenInsets.getRightInset(), screenInsets.getBottomInset())
                + "Font size: " + String.format(Locale.getDefault(), "%f\n", getResources().getConfiguration().fontScale)
                + "Density: " + String.format(Locale.getDefault(), "%f\n", getResources().getDisplayMetrics().density)
                + getContext().getString(R.string.app_name) + ": " + appVersion + "\n"
                + "Selected Game: " + selectedGameString + "\n"
                + "Dictionary Version: " + AppPreferences.getInstalledDictionaryVersion(getContext()) + "\n";

        // WWF-specific lines are added only when that game type is selected.
        if (gameType == GameType.WORDSWITHFRIENDS) {
            reportString += "Selected WWF Game: " + GameHelper.getWwfVersionName(getActivity()) + "\n"
                    + "Use WWF Legacy Algorithm: " + (wwfLegacyAlgorithmBoolean ? "True" : "False") + "\n";
        }

        reportString += "Selected Game Version: " + GameHelper.getSelectedGameVersion(getActivity()) + "\n"
                + "Filename: " + screenshotFilenameString + "\n"
                + "Unknown Tile Count: " + mUnknownTileCounter + "\n"
                + "Server OCR Enabled: " + (useServerOCR ? "True" : "False") + "\n";


        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, even for a single one.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_RECIPIENT});
        i.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
        i.putExtra(Intent.EXTRA_TEXT, reportString);


        // Lets the app picked in the chooser read the attached screenshot URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri screenshotUri = mScreenshotUri;
        if (screenshotUri.toString().startsWith("file:/")) {
            String path = screenshotUri.toString().substring(6).replace("%20", " ");
            File screenshotFile = new File(path);
            screenshotUri = FileProvider.getUriForFile(getActivity(),
                    getString(R.string.file_provider), screenshotFile);
        }
        i.putExtra(Intent.EXTRA_STREAM, screenshotUri);

        try {
            // If no app can handle ACTION_SEND, a short toast says no email app is installed.
            getActivity().startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.no_email_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
