/*
 * Drives the app from the command line as a device would. The screens opened so far sit in a
 * stack, with a parallel list of the requests that opened them. open builds a screen, and settle
 * then runs the app until it waits for the user: it answers photo pickers, pushes each activity
 * started by component, logs implicit requests, waits out progress dialogs and pops finished
 * screens, handing their results to the screen beneath. play turns one step into a click, tap,
 * drag, list pick or value on the top screen or its dialog, then settles again; show reports and
 * renders whatever is on top.
 */
package com.velvovex.snakephotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start, left out of the test run: starts the manifest's launcher activity under
 * Robolectric as a device would, answers each photo picker with the next file of -Dphoto (a comma
 * list), and plays the steps of -Dtaps (a comma list, see the README) as a user would. After the
 * start and after each step it prints which screen shows and writes it to target/screen-N.png.
 */
public class StartApp extends EditorTestBase {
    /**
     * Index i of screens and openedBy belongs to the same screen; the launcher's entry in openedBy
     * is null, since no request opened it.
     */
    private final List<Activity> screens = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> openedBy = new ArrayList<>();
    private String[] photos;
    /**
     * nextPhoto counts picker answers and wraps round the photo list; shot numbers the screenshot
     * files from 0.
     */
    private int nextPhoto, shot;

    @Test
    public void start() throws Exception {
        photos = System.getProperty("photo", "").split(",");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch, null);
        show("start");
        String taps = System.getProperty("taps", "");
        // Splitting an empty string gives one empty element, so an empty taps list is turned into
        // no steps instead.
        for (String step : taps.isEmpty() ? new String[0] : taps.split(",")) {
            play(step.trim());
            show(step.trim());
        }
    }

    private void open(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        // The class is taken from the intent's component, so only explicit intents can be opened;
        // asSubclass throws if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(type, intent).setup().get());
        openedBy.add(request);
        settle();
    }

    /** Lets the app run: answers pickers, opens the screens it starts, closes those it finishes. */
    private void settle() throws Exception {
        while (true) {
            idle();
            Activity top = screens.get(screens.size() - 1);
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                if (Intent.ACTION_GET_CONTENT.equals(started.intent.getAction())) {
                    // The modulo reuses the photos in turn: with two files, the third picker gets
                    // the first file again.
                    File photo = new File(photos[nextPhoto++ % photos.length].trim());
                    System.out.println("photo picker answered with " + photo);
                    answerPicker(top, photo);
                    // The picker answer may lead the app to start or finish something, so the loop
                    // idles and looks again.
                    continue;
                }
                // The same start also sits in Robolectric's queue of plain starts; popping it
                // there keeps the two queues in step.
                shadowOf(top).getNextStartedActivity();
                if (started.intent.getComponent() != null) {
                    open(started.intent, started);
                    // open settles on its own, so this call returns instead of looping on with the
                    // old top screen.
                    return;
                }
                // A start without a component, such as the share chooser, opens nothing here; its
                // action, its inner intent and that intent's stream are printed instead.
                Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("asked the device for: " + started.intent.getAction() + " " + inner
                        + (inner == null ? "" : " stream=" + inner.getParcelableExtra(Intent.EXTRA_STREAM)));
                continue;
            }
            // A showing ProgressDialog means a background save is still running, so the loop waits
            // 50 ms and looks again.
            if (shownDialog() instanceof android.app.ProgressDialog) {
                Thread.sleep(50);
                continue;
            }
            boolean closed = false;
            // Going from the top down keeps the lower indices valid after a removal, so i - 1 is
            // still the screen beneath.
            for (int i = screens.size() - 1; i >= 0; i--) {
                Activity screen = screens.get(i);
                if (!screen.isFinishing()) continue;
                ShadowActivity.IntentForResult request = openedBy.get(i);
                screens.remove(i);
                openedBy.remove(i);
                System.out.println("closed " + screen.getClass().getSimpleName());
                // A plain startActivity records request code -1, so only screens started for
                // result hand their result code and intent to the screen beneath, as Android does
                // on return.
                if (request != null && request.requestCode >= 0 && i > 0) {
                    shadowOf(screens.get(i - 1)).receiveResult(request.intent,
                            shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
                closed = true;
            }
            // A closing can make the screen beneath start or finish something in turn, so the loop
            // runs again until a round closes nothing or no screen is left.
            if (!closed || screens.isEmpty()) return;
        }
    }

    /** The dialog on top of the screen, or null when none shows. */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String name) {
        // A name like sticker2 means the second StickerView among the top screen's canvas
        // children, counted from 1; substring(7) drops the word sticker.
        if (name.matches("sticker\\d+")) {
            FrameLayout canvas = screens.get(screens.size() - 1).findViewById(R.id.main_frm);
            int wanted = Integer.parseInt(name.substring(7)), seen = 0;
            for (int i = 0; i < canvas.getChildCount(); i++) {
                if (canvas.getChildAt(i) instanceof StickerView && ++seen == wanted) return canvas.getChildAt(i);
            }
        }
        // Other names are id names in the app's resources; a shown dialog is searched before the
        // screen behind it, so the dialog's views win.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = shownDialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) view = screens.get(screens.size() - 1).findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + name + " on this screen");
        return view;
    }

    private void play(String step) throws Exception {
        Activity top = screens.get(screens.size() - 1);
        Dialog dialog = shownDialog();
        String[] part = step.split(":");
        if (step.equals("back")) {
            // back cancels a shown dialog instead of pressing back on the screen.
            if (dialog != null) dialog.cancel(); else top.onBackPressed();
        } else if (step.equals("yes") || step.equals("no")) {
            ((AlertDialog) dialog).getButton(step.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (step.equals("up")) {
            shadowOf(top).clickMenuItem(android.R.id.home);
        } else if (step.equals("save")) {
            shadowOf(top).clickMenuItem(R.id.menu_save);
        } else if (part[0].equals("tap") || part[0].equals("tapcorner")) {
            View view = find(part[1]);
            boolean corner = part[0].equals("tapcorner");
            // tap hits the view's centre, and tapcorner the point (1, 1) near its top left.
            tap(view, corner ? 1 : view.getWidth() / 2f, corner ? 1 : view.getHeight() / 2f);
        } else if (part[0].equals("drag") || part[0].equals("dragcorner")) {
            View view = find(part[1]);
            boolean corner = part[0].equals("dragcorner");
            // drag starts at the centre, and dragcorner at the bottom-right pixel; both move by
            // the dx and dy given as parts 2 and 3.
            drag(view, corner ? view.getWidth() - 1 : view.getWidth() / 2f, corner ? view.getHeight() - 1 : view.getHeight() / 2f,
                    Float.parseFloat(part[2]), Float.parseFloat(part[3]));
        } else if (part.length == 2) {
            // A step of the form name:index picks that entry of the list.
            pickEntry((AdapterView<?>) find(part[0]), Integer.parseInt(part[1]));
        } else if (step.contains("=")) {
            // A step of the form name=value sets a SeekBar's progress or a text view's text.
            View view = find(step.substring(0, step.indexOf('=')));
            String value = step.substring(step.indexOf('=') + 1);
            if (view instanceof SeekBar) ((SeekBar) view).setProgress(Integer.parseInt(value));
            else ((TextView) view).setText(value);
        } else {
            find(step).performClick();
        }
        // Each step ends by letting the app settle, so that show and the next step see its
        // effects.
        settle();
    }

    private void show(String step) throws Exception {
        Dialog dialog = shownDialog();
        String screen = screens.isEmpty() ? "no screen: the app has closed" : screens.get(screens.size() - 1).getClass().getSimpleName();
        System.out.println("after " + step + ": " + screen + (dialog != null ? " with a dialog" : "")
                + (ShadowToast.getTextOfLatestToast() == null ? "" : ", last toast: " + ShadowToast.getTextOfLatestToast()));
        if (screens.isEmpty()) return;
        // When a dialog shows, its own window is rendered, since it sits above the screen.
        View root = (dialog != null ? dialog.getWindow() : screens.get(screens.size() - 1).getWindow()).getDecorView();
        Bitmap bitmap = render(root);
        // Files are numbered screen-0, screen-1 and so on in the order taken; the target folder
        // must already exist, as FileOutputStream creates no folders.
        File file = new File("target/screen-" + shot++ + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
