/*
 * Base for editor tests, run under Robolectric with native graphics so bitmaps hold real pixels.
 * openEditor goes through the launcher, answers its picker with a PNG from a temporary folder, and
 * builds the editor from the intent the launcher started; the controller and the activity are kept
 * in fields for subclasses. The other helpers find views, click, send synthetic touch sequences
 * and render views to bitmaps, and most of them let the main looper run afterwards so that posted
 * work is done before the assertions.
 */
package com.velvovex.snakephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Opens the editor as the app does: the launcher asks the picker for a photo, the test answers as
 * the device would, and the editor the launcher starts is built and shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {
    /**
     * Its files are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ActivityController<EditFrameActivity> controller;
    protected EditFrameActivity editor;

    /** A PNG photo, its left half one colour and its right half another. */
    protected File photo(int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with the right colour, then the left half is clipped and
        // painted over: at a width of 60, columns 0 to 29 take the left colour and 30 to 59 the
        // right.
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the colours exact; the quality value has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker that the activity asked for with the file, as the device would. */
    protected static void answerPicker(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        // The picker must be the next activity the launcher started, or the assertion fails.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivered as a file Uri, which the launcher opens through its content resolver.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    protected EditFrameActivity openEditor(File photo) {
        // setup() runs create, start and resume, so the launcher has already asked for the picker.
        GalleryListActivity launcher = Robolectric.buildActivity(GalleryListActivity.class).setup().get();
        answerPicker(launcher, photo);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher must have gone on to the editor rather than returning a result.
        assertEquals(EditFrameActivity.class.getName(), next.getComponent().getClassName());
        // Built with that same intent, so the editor sees whatever the launcher put in it.
        controller = Robolectric.buildActivity(EditFrameActivity.class, next).setup();
        editor = controller.get();
        idle();
        // Started activities are listed for the whole app: forget the launcher's.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) ;
        while (shadowOf(editor).getNextStartedActivity() != null) ;
        return editor;
    }

    protected static void idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked cast: a wrong type fails only where the result is used.
        return (T) editor.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected static Bitmap shown(android.widget.ImageView view) {
        // Throws ClassCastException if the view is not showing a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Touches the view at (x, y), moves the finger by (dx, dy) in steps, and lifts it. */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the view's own space, and the events go straight to the view without
        // passing through its parent.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four equal moves: a dx of 30 gives x offsets of 7.5, 15, 22.5 and 30, each 1 ms
            // apart.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        // The lift is at the final point, so a tap is a down and an up at one spot with four
        // zero-length moves in between.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    protected static void tap(View view, float x, float y) {
        drag(view, x, y, 0, 0);
    }

    /** Taps entry N of a list or grid as its own tap would: through its OnItemClickListener. */
    protected static void pickEntry(AdapterView<?> list, int position) {
        // The entry view is freshly built and the position doubles as the id; the list's touch
        // handling is skipped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static Bitmap render(View view) {
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the view draws anything in its top row, where only a sticker's handles reach. */
    protected static boolean handlesDrawn(View sticker) {
        Bitmap bitmap = render(sticker);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Row 1 lies above the content, which starts one handle down, and above the border, so
            // only the handle circles reach it; any pixel that is not fully transparent counts.
            if (bitmap.getPixel(x, 1) != 0) return true;
        }
        return false;
    }
}
