package com.sytetor.zenrador.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.R;
import com.sytetor.zenrador.ZenraDor;
import com.sytetor.zenrador.ui.BoardView;
import com.sytetor.zenrador.ui.RackView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.board2.Tile;
import app.log.Shots;
import localserver.LocalServer;

/** Screenshot import as a user runs it: from board mode or a share, through ScreenParserActivity and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp")
public class ScreenParserActivityTest {
    static final String RACK = "RACKING";
    static final Uri SHOT = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

    /** The device's images: one screenshot, the file Media.shot; deletions are kept. */
    public static class Media extends ContentProvider {
        static File shot;
        static final List<Uri> deleted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DISPLAY_NAME});
            c.addRow(new Object[] {7, 1, "shot.png"});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(shot, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public int delete(Uri uri, String s, String[] a) { deleted.add(uri); return 1; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        prefs.edit().putBoolean("reset", false).commit();
        AppPrefs.setWwfCheck(app, true);
        Media.shot = new File(app.getCacheDir(), "shot.png");
        Robolectric.setupContentProvider(Media.class, "media");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
    }

    /** Letter at row r, column c of the drawn 15-square board: word across row 7 from column 5. */
    static char at(int r, int c, String word) {
        return r == 7 && c >= 5 && c < 9 ? word.charAt(c - 5) : ' ';
    }

    /** Saves as the device's screenshot the G0 board the default reader (app.board) reads, the word across row 7. */
    static void drawShot(String word) throws Exception {
        try (FileOutputStream out = new FileOutputStream(Media.shot)) {
            Shots.gridInWhiteFrame((r, c) -> at(r, c, word), RACK).bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper while the parse thread works, until the activity shows the tagged dialog (null: finishes). */
    static DialogFragment await(FragmentActivity a, String tag) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (tag == null ? a.isFinishing() : a.getSupportFragmentManager().findFragmentByTag(tag) != null) break;
            Thread.sleep(50);
        }
        assertTrue(tag == null ? a.isFinishing() : a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return tag == null ? null : (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The parser started with the intent ZenraDor sends for a shared image, its window focused. */
    static ScreenParserActivity parseShared() {
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), ScreenParserActivity.class).putExtra("parse_immediately_key", SHOT);
        return Robolectric.buildActivity(ScreenParserActivity.class, shared).setup().windowFocusChanged(true).get();
    }

    /** Hands the parser's result to main, as the system does once it finishes. */
    static void returnResult(Activity main, Intent started, Activity parser) {
        shadowOf(main).receiveResult(started, shadowOf(parser).getResultCode(), shadowOf(parser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String row7(Activity main) {
        StringBuilder b = new StringBuilder();
        for (Tile t : ((BoardView) main.findViewById(R.id.solver_board_view)).getLetters()[7]) b.append(t == null ? ' ' : t.letter);
        return b.toString();
    }

    @Test
    public void importFromBoardModeFillsBoardAndRackAndDeletesTheShot() throws Exception {
        drawShot("WORD");
        prefs.edit().putString("mode_select", "1").putBoolean("pref_delete_screenshot", true).commit();
        ZenraDor main = Robolectric.buildActivity(ZenraDor.class).setup().get();
        main.findViewById(R.id.screenshot_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ScreenParserActivity parser = Robolectric.buildActivity(ScreenParserActivity.class, started).setup().get();
        parser.findViewById(R.id.button_most_recent).performClick();
        await(parser, null);
        returnResult(main, started, parser);

        Tile[][] board = ((BoardView) main.findViewById(R.id.solver_board_view)).getLetters();
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++) assertEquals(at(r, c, "WORD"), board[r][c] == null ? ' ' : board[r][c].letter);
        StringBuilder rack = new StringBuilder();
        for (Tile t : ((RackView) main.findViewById(R.id.solver_rack_view)).getLetters()) rack.append(t.letter);
        assertEquals(RACK, rack.toString());
        assertEquals(List.of(SHOT), Media.deleted);
    }

    /** Two tiles no reader knows: the first is answered with a letter (kept as a training sample), the second as empty. */
    @Test
    public void sharedShotAsksForUnknownTilesAndUsesTheAnswers() throws Exception {
        drawShot("WO&&");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, SHOT);
        ZenraDor main = Robolectric.buildActivity(ZenraDor.class, share).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        ScreenParserActivity parser = Robolectric.buildActivity(ScreenParserActivity.class, started).setup().windowFocusChanged(true).get();
        DialogFragment dialog = await(parser, "unknown_tile_dialog");
        dialog.getView().findViewWithTag("R").performClick();
        // A second tap while the card slides out answers nothing: the next tile is not shown yet.
        dialog.getView().findViewWithTag("R").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewWithTag(" ").performClick();
        await(parser, null);
        returnResult(main, started, parser);

        assertEquals("     WOR       ", row7(main));
        assertFalse(((BoardView) main.findViewById(R.id.solver_board_view)).getLetters()[7][8].blank);
        assertTrue(new String(Files.readAllBytes(app.getFileStreamPath("user_training_0_0.txt").toPath())).startsWith("R ["));
    }

    /** Variant 3 of G0 is read by the server from board mode: with server reading off, the dialog asks first. */
    @Test
    public void serverReaderAfterConsent() throws Exception {
        drawShot("WORD");
        prefs.edit().putString("wwf_version", "3").putBoolean("use_server_OCR", false).putString("mode_select", "1").commit();
        HttpServer server = LocalServer.start(0);
        System.setProperty("zenrador.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ZenraDor main = Robolectric.buildActivity(ZenraDor.class).setup().get();
            main.findViewById(R.id.screenshot_button).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            ScreenParserActivity parser = Robolectric.buildActivity(ScreenParserActivity.class, started).setup().windowFocusChanged(true).get();
            await(parser, "sever_ocr_dialog_shown_dialog").getView().findViewById(R.id.close_button).performClick();
            parser.findViewById(R.id.button_most_recent).performClick();
            await(parser, null);
            returnResult(main, started, parser);
            // Variant 3 plays on 11 squares: the server's board has that size and board mode takes it.
            assertEquals(11, ((BoardView) main.findViewById(R.id.solver_board_view)).getLetters().length);
            assertTrue(prefs.getBoolean("use_server_OCR", false));
        } finally {
            System.clearProperty("zenrador.server");
            server.stop(0);
        }
    }

    /** With server reading off, a picture no reader can read opens the screenshot doctor and frees the import buttons. */
    @Test
    public void failureOpensTheDoctor() throws Exception {
        try (FileOutputStream out = new FileOutputStream(Media.shot)) {
            new Shots(540, 960, Color.GRAY).bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putBoolean("use_server_OCR", false).commit();
        ScreenParserActivity parser = parseShared();
        assertNotNull(await(parser, "screenshot_doctor_dialog"));
        assertFalse(parser.isFinishing());
        assertTrue(parser.findViewById(R.id.button_most_recent).isEnabled() && parser.findViewById(R.id.button_browse).isEnabled());
    }

    /** An image that no longer decodes: the error dialog's OK frees the import buttons again. */
    @Test
    public void undecodableImageLetsTheUserPickAgain() throws Exception {
        Files.write(Media.shot.toPath(), new byte[] {1, 2, 3});
        ScreenParserActivity parser = parseShared();
        await(parser, "screenshot_error_dialog").getDialog().findViewById(R.id.dialog_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(parser.findViewById(R.id.button_most_recent).isEnabled() && parser.findViewById(R.id.button_browse).isEnabled());
    }
}
