/*
 * Robolectric tests for ScreenSizeSettings, where D-pad keys move a corner button of a frame to
 * change the display output range. Each test first sets a reduced range and then reaches the page
 * through the wizard's screen intro page, as the app does. The tests check how the corners are
 * clamped, shown through the frame padding, and what the save dialog does on Yes or No. They also
 * check that the network intro page follows.
 */
package net.pelbetro.fti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.DisplayManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenSizeSettingsTest {
    /**
     * Short aliases for the arrow key codes used by the tests.
     */
    private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    /**
     * Static so that answer() and the No test can reach the controller; open() reassigns it on
     * each call.
     */
    private static ActivityController<ScreenSizeSettings> page;

    @Before
    public void shrunkOutput() {
        // The same range is later read through a different DisplayManager instance, and the No
        // test expects this exact range back.
        new DisplayManager().setOutRange(20, 10, 1880, 1060);
    }

    /** Opens the page from the screen intro page as the app does and waits until it opens the output. */
    private static ScreenSizeSettings open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FTIWizard.class).putExtra("WIZARDLAYOUT", 2);
        FTIWizard intro = Robolectric.buildActivity(FTIWizard.class, i).setup().get();
        // The page is opened from the intro page's next intent, so it receives whatever extras the
        // intro passes along.
        press(intro, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        Intent next = shadowOf(intro).getNextStartedActivity();
        page = Robolectric.buildActivity(ScreenSizeSettings.class, next).setup();
        ScreenSizeSettings a = page.get();
        // After the 250 ms wait, the range reads as the full 1920x1080, as the first test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return a;
    }

    private static void press(Activity a, int code, int times) {
        for (int n = 0; n < times; n++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            // Each press is a DOWN and UP pair, like a real key tap.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    /** Focuses a corner button and presses CENTER to start moving that corner. */
    private static void grab(Activity a, int id) {
        // requestFocus has to succeed, or CENTER would go to whichever view already has focus.
        assertTrue(a.findViewById(id).requestFocus());
        press(a, KeyEvent.KEYCODE_DPAD_CENTER, 1);
    }

    /** BACK, answers the save dialog, then checks the output range and that the network intro page follows. */
    private static void answer(Activity a, int button, Rect range) {
        press(a, KeyEvent.KEYCODE_BACK, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The second idle gives the page's delayed work 500 ms to write the range and start the
        // next page before the checks.
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(range, new DisplayManager().getOutRange());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FTIWizard.class.getName(), next.getComponent().getClassName());
        // Layout 3 is the network intro page.
        assertEquals(3, next.getIntExtra("WIZARDLAYOUT", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void yesSavesMovedCornerThenNetworkIntro() {
        ScreenSizeSettings a = open();
        assertEquals(new Rect(0, 0, 1920, 1080), new DisplayManager().getOutRange());
        grab(a, R.id.btn_top_left);
        // Five presses right and five down move the top-left corner inward.
        press(a, RIGHT, 5);
        press(a, DOWN, 5);
        // edges 34, 24, 1896, 1066 give (34-4, 24-4, 1896+4-30, 1066+4-20)
        answer(a, AlertDialog.BUTTON_POSITIVE, new Rect(30, 20, 1870, 1050));
        // Yes also shows the saved toast.
        assertEquals(a.getString(R.string.hdmi_screen_size_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRestoresRangeReadOnOpeningThenNetworkIntro() {
        ScreenSizeSettings a = open();
        grab(a, R.id.btn_bottom_right);
        press(a, LEFT, 5);
        page.pause().resume(); // keeps the frame and the range read on opening
        // The page gets time to take the output again after resuming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // No puts back the range set in the @Before step, not the full range that was shown while
        // editing.
        answer(a, AlertDialog.BUTTON_NEGATIVE, new Rect(20, 10, 1880, 1060));
    }

    /** The frame's padding shows the corners in OSD pixels (+2): 10% is 128x72 there at 1080p and 720p alike. */
    @Test
    public void cornersStayBetweenEdgeAndTenPercent() {
        // The same limits are checked for both format values.
        for (String fmt : new String[] {"0", "8"}) {
            // The property is overridden before open() so that the page reads it when it starts.
            ShadowSystemProperties.override("stub.display.format", fmt);
            ScreenSizeSettings a = open();
            View f = a.findViewById(R.id.id_layout);
            grab(a, R.id.btn_top_left);
            press(a, LEFT, 20);
            press(a, UP, 20);
            // Twenty presses past the edge leave the padding at 0 + 2 = 2, so a corner cannot
            // leave the screen.
            assertArrayEquals(fmt, new int[] {2, 2}, new int[] {f.getPaddingLeft(), f.getPaddingTop()});
            // 120 presses overshoot the 10% limit, which gives padding of 128 + 2 = 130 on the
            // left and 72 + 2 = 74 on the top.
            press(a, RIGHT, 120);
            press(a, DOWN, 120);
            grab(a, R.id.btn_bottom_right); // focus change ends the top-left move
            press(a, RIGHT, 20);
            press(a, DOWN, 20);
            int[] pad = {f.getPaddingLeft(), f.getPaddingTop(), f.getPaddingRight(), f.getPaddingBottom()};
            // The bottom-right corner is clamped at the edge while the top-left corner keeps its
            // 130 and 74.
            assertArrayEquals(fmt, new int[] {130, 74, 2, 2}, pad);
            press(a, LEFT, 120);
            press(a, UP, 120);
            // Moving the bottom-right corner inward is also capped at 130 and 74.
            assertArrayEquals(fmt, new int[] {130, 74, 130, 74}, new int[] {f.getPaddingLeft(), f.getPaddingTop(), f.getPaddingRight(), f.getPaddingBottom()});
        }
    }
}
