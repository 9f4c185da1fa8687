/*
 * Drives the app interactively. run starts StartActivity, then reads one key name per line, maps
 * it through KEYS and either dispatches it to the front activity or clicks a button of a showing
 * dialog, then settles. settle idles the main looper, builds any activity the app starts as the
 * new front, reports ACTION_VIEW intents as text, and ends by printing. print dumps the visible
 * views, new toasts and a showing dialog. The loop stops when the front activity finishes or input
 * ends. main runs this single test through JUnitCore so that Robolectric sets up Android, and
 * exits with 0 only on success.
 */
package com.example.beikelive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * The host: runs the app in Robolectric as a TV box would, prints each screen as text and reads
 * remote keys (up, down, left, right, enter, back, menu, home), one a line, from standard input.
 * Not a test: start.sh runs its main.
 */
@RunWith(RobolectricTestRunner.class)
public class TvBox {

    /**
     * "enter" is sent as DPAD_CENTER, the centre key of a remote.
     */
    static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP, "down", KeyEvent.KEYCODE_DPAD_DOWN,
            "left", KeyEvent.KEYCODE_DPAD_LEFT, "right", KeyEvent.KEYCODE_DPAD_RIGHT, "enter", KeyEvent.KEYCODE_DPAD_CENTER,
            "back", KeyEvent.KEYCODE_BACK, "menu", KeyEvent.KEYCODE_MENU, "home", KeyEvent.KEYCODE_HOME);

    /**
     * The activity that receives keys; settle replaces it whenever the app starts another
     * activity.
     */
    Activity front;
    /**
     * How many toasts have already been printed, so that print shows only those shown since.
     */
    int toasts;
    /**
     * The last dialog that print saw showing, kept so that enter and back can answer it.
     */
    AlertDialog dialog;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(TvBox.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Sends Android log output to the console, interleaved with the screen dumps.
        ShadowLog.stream = System.out;
        front = Robolectric.buildActivity(StartActivity.class).setup().get();
        print();
        // 3.5 seconds gives the sign-up and playlist replies time to arrive, and MainActivity time
        // to start, before the first key is read.
        settle(3500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!front.isFinishing() && (line = in.readLine()) != null) {
            Integer key = KEYS.get(line.trim());
            if (key == null) {
                System.out.println("? keys: " + KEYS.keySet());
                continue;
            }
            System.out.println("> " + line.trim());
            // While a dialog is showing, enter clicks its positive button and back its negative
            // one; every other key still goes to the activity.
            if (dialog != null && dialog.isShowing() && (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_BACK)) {
                dialog.getButton(key == KeyEvent.KEYCODE_BACK ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                // A false result means no handler consumed the down event, and only then is focus
                // moved. The up event is sent either way.
                if (!front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key))) {
                    moveFocus(key);
                }
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            settle(800);
        }
        System.out.println(front.isFinishing() ? "[app finished]" : "[end of input]");
    }

    // Arrows that the app leaves alone move the focus, as Android's view root does.
    void moveFocus(int key) {
        View focused = front.getWindow().getDecorView().findFocus();
        // Keys other than the four arrows map to 0, which moves no focus.
        int direction = key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : key == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : key == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View next = focused == null || direction == 0 ? null : focused.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
    }

    // Runs the main looper for a while, launching what the app starts, then prints the screen.
    void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains every queued start. ACTION_VIEW intents carry no component here, so they are
            // printed rather than built.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    System.out.println("[ACTION_VIEW " + intent.getDataString() + "]");
                } else {
                    front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                    // Each new activity resets the deadline to 800 ms from now, so its own startup
                    // work runs before the screen is printed.
                    end = System.currentTimeMillis() + 800;
                }
            }
        }
        print();
    }

    void print() {
        System.out.println("==== " + front.getClass().getSimpleName() + (front.isFinishing() ? " (finishing)" : ""));
        dump(front.getWindow().getDecorView());
        // Prints one line for each toast shown since the last print, then records the new count.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest.isShowing()) {
            dialog = latest;
            System.out.println("[dialog] " + shadowOf(latest).getTitle() + "  [" + latest.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + latest.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
    }

    void dump(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Rows are built through the adapter for every item, not only for the children on screen,
        // so the whole list prints. ">" marks the selected row of a focused list, and brackets
        // mark a row whose background colour is not fully transparent, the highlight
        // ChannelAdapter gives the selected position.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ":");
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // android.R.color.transparent gives a ColorDrawable with alpha 0, so only the
                // selection colour counts as highlighted.
                boolean highlighted = row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getAlpha() > 0;
                StringBuilder text = new StringBuilder();
                texts(row, text);
                System.out.println((list.hasFocus() && list.getSelectedItemPosition() == i ? " >" : "  ") + (highlighted ? "[" + text.toString().trim() + "]" : " " + text.toString().trim()));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only text views with non-empty text print; empty ones are skipped.
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // Every ImageView prints as the ad, showing whether a bitmap has been loaded into it
            // yet.
            System.out.println(((ImageView) view).getDrawable() instanceof BitmapDrawable ? "[ad image]" : "[ad placeholder]");
        }
    }

    /**
     * Collects the text of every TextView in the row, depth first, each followed by a space that
     * dump trims off the end.
     */
    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
