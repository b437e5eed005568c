/*
 * Checks a first start end to end: with game 0 installed, ZenraDor opens the welcome wizard, the
 * wizard is passed with its default choices, and its result is handed back to ZenraDor. A second
 * ZenraDor must then start no activity and show the word solver in its solver fragment, so the
 * wizard's completion has to outlast the first activity instance.
 */
package com.sytetor.zenrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sytetor.zenrador.ui.WordSolver;
import com.sytetor.zenrador.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.permission.GameHelper;

/** The start: ZenraDor through its Application; a first run goes through the welcome wizard, then the classic solver shows. */
@RunWith(RobolectricTestRunner.class)
public class ZenraDorTest {

    @Test
    public void firstRunOpensTheWizardThenTheClassicSolverShows() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's Application must be the free build's class for the start to work as on a
        // device.
        assertTrue(app instanceof ZenraDorFreeApplication);
        // Game 0's package is installed so its choice is available when the wizard's defaults are
        // accepted.
        PackageInfo game = new PackageInfo();
        game.packageName = GameHelper.getGamePackageName(app, 0);
        shadowOf(app.getPackageManager()).installPackage(game);

        ActivityController<ZenraDor> main = Robolectric.buildActivity(ZenraDor.class).setup();
        Intent wizard = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), wizard.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, wizard).setup().get();
        // Next, Continue and Done, in that order, take the wizard across its pages without
        // changing a choice; idling after each click lets the next page's button exist before it
        // is looked up.
        for (int id : new int[] {R.id.welcome_btn_next, R.id.welcome_btn_continue, R.id.fragment_welcome_theme_button_done}) {
            View button = welcome.findViewById(id);
            assertTrue(button.isEnabled());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(welcome.isFinishing());
        // Robolectric does not return activity results by itself, so the wizard's result code goes
        // back to ZenraDor by hand, with no data.
        shadowOf(main.get()).receiveResult(wizard, shadowOf(welcome).getResultCode(), null);

        ZenraDor again = Robolectric.buildActivity(ZenraDor.class).setup().get();
        // A null next intent shows that the second start does not open the wizard again.
        assertNull(shadowOf(again).getNextStartedActivity());
        Fragment solver = again.getSupportFragmentManager().findFragmentById(R.id.solverFragment);
        // The solver fragment must be the word solver, not board mode, and be visible.
        assertTrue((solver instanceof WordSolver) && solver.isVisible());
    }
}
