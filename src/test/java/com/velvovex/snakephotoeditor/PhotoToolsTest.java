/*
 * Robolectric tests of the photo editor screen and its launcher. Before each test, open() opens
 * the editor on a 60 by 40 photo, and each test then works the tool buttons, sliders and touch
 * gestures through the helpers of EditorTestBase. Results are read back from the photo view's
 * bitmap, colour filter, translation, scale and rotation, from the frame view, and from which tool
 * panel shows. Tests that touch the launcher or a replaced photo also reset or read the static
 * SaveProgress.image, which holds the bitmap the editor shows.
 */
package com.velvovex.snakephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SaveProgress;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PhotoToolsTest extends EditorTestBase {
    /**
     * Every tool panel the editor can open; assertOnlyPanel demands GONE of all but one, so a
     * panel left out of this list goes unchecked.
     */
    private static final int[] PANELS = {R.id.llSeek, R.id.llSeekBright, R.id.llSeekColor,
            R.id.llSeekColorfilter, R.id.llSeekOpacity, R.id.llFrameList, R.id.llStickerList};

    private ImageView photoView() {
        return view(R.id.iv_img);
    }

    /**
     * SeekBar.setProgress called from code still calls the bar's change listener, with fromUser
     * false, which is how these tests reach the editor's slider handling.
     */
    private void seek(int id, int progress) {
        ((SeekBar) view(id)).setProgress(progress);
    }

    /**
     * Given 0 it expects every panel GONE, since no resource id is 0; tests use that to check that
     * all panels closed.
     */
    private void assertOnlyPanel(int shown) {
        for (int panel : PANELS) {
            assertEquals(panel == shown ? View.VISIBLE : View.GONE, view(panel).getVisibility());
        }
    }

    @Before
    public void open() throws Exception {
        // The two colours must differ, so that a flip can be seen at pixel (5, 5).
        openEditor(photo(60, 40, Color.RED, Color.BLUE));
    }

    @Test
    public void launcherOpensTheEditorOnThePickedPhoto() {
        // Pixel (5, 5) holds the first of the two colours given to photo, and width 60 shows the
        // bitmap reached the view at its own size.
        assertEquals(Color.RED, shown(photoView()).getPixel(5, 5));
        assertEquals(60, shown(photoView()).getWidth());
    }

    @Test
    public void cancelledOrUnreadablePickOpensNothing() throws Exception {
        // Cleared first so that the null checked at the end proves the failed pick stored nothing,
        // rather than depending on the photo open() left there.
        SaveProgress.image = null;
        GalleryListActivity launcher = Robolectric.buildActivity(GalleryListActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // The launcher starts its picker during setup; answering that very request with
        // RESULT_CANCELED must finish the launcher without starting the editor.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
        assertNull(shadow.getNextStartedActivity());

        launcher = Robolectric.buildActivity(GalleryListActivity.class).setup().get();
        // A text file is a valid pick that cannot be decoded, so the launcher must stay, store no
        // photo and show a toast instead.
        answerPicker(launcher, folder.newFile("not-an-image.txt"));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(SaveProgress.image);
        assertEquals("Could not open that image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoButtonReplacesThePhoto() throws Exception {
        click(R.id.iv_camera);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 6 and the reopen extra mark a launch made from the editor rather than a
        // fresh start.
        assertEquals(6, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("reopen", false));
        // Robolectric keeps plain starts in a queue apart from the for-result queue; popping this
        // one too keeps it out of any later start check on the editor.
        shadowOf(editor).getNextStartedActivity();
        // Built from the editor's own intent so the gallery sees reopen set to true.
        GalleryListActivity gallery = Robolectric.buildActivity(GalleryListActivity.class, request.intent).setup().get();
        answerPicker(gallery, photo(30, 50, Color.GREEN, Color.GREEN));
        // With reopen set, the gallery hands back RESULT_OK and starts no second editor.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Results are not routed between built activities, so the gallery's answer is delivered to
        // the editor by hand, as Android would on return.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(30, shown(photoView()).getWidth());
        assertEquals(Color.GREEN, shown(photoView()).getPixel(5, 5));
    }

    @Test
    public void contrastSliderScalesThePhotoColours() {
        click(R.id.iv_contrast);
        assertOnlyPanel(R.id.llSeek);
        seek(R.id.seekBarContrast, 180);
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) photoView().getColorFilter()).getColorMatrix(matrix);
        // Element 0 of ColorMatrix's row-major 4 by 5 array is the red-to-red scale; the test pins
        // progress 180 to a scale of 2 and the label to the raw progress.
        assertEquals(2f, matrix.getArray()[0], 1e-6);
        assertEquals("180", ((TextView) view(R.id.txtContrastP)).getText().toString());
    }

    @Test
    public void brightnessSliderOffsetsThePhotoAndLabelsMinus50To50() {
        click(R.id.iv_brightness);
        assertOnlyPanel(R.id.llSeekBright);
        TextView label = view(R.id.txtBrightP);
        // The label checks fit label = progress / 5 - 50: 500 gives 50, 0 gives -50 and 250 gives
        // 0.
        seek(R.id.seekBarBright, 500);
        assertEquals("50", label.getText().toString());
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) photoView().getColorFilter()).getColorMatrix(matrix);
        // Element 4 is the red offset, the last column of the first row; at progress 500 it is
        // 250.
        assertEquals(250f, matrix.getArray()[4], 1e-6);
        seek(R.id.seekBarBright, 0);
        assertEquals("-50", label.getText().toString());
        seek(R.id.seekBarBright, 250);
        assertEquals("0", label.getText().toString());
    }

    /**
     * Shared by the photo and frame colour sliders: a nonzero progress such as 40 must set a
     * PorterDuffColorFilter on the target, and progress 0 must remove the filter entirely rather
     * than leave a neutral one.
     */
    private void assertSliderTintsAndZeroClears(int tool, int panel, int seekBar, ImageView target) {
        click(tool);
        assertOnlyPanel(panel);
        seek(seekBar, 40);
        assertTrue(target.getColorFilter() instanceof PorterDuffColorFilter);
        seek(seekBar, 0);
        assertNull(target.getColorFilter());
    }

    @Test
    public void photoColourSliderTintsThePhotoAndZeroClearsIt() {
        assertSliderTintsAndZeroClears(R.id.iv_colorfilter1, R.id.llSeekColorfilter, R.id.seekBarColorfilter, photoView());
    }

    @Test
    public void frameColourSliderTintsTheFrameAndZeroClearsIt() {
        assertSliderTintsAndZeroClears(R.id.iv_colorfilter, R.id.llSeekColor, R.id.seekBarColor, view(R.id.iv_frm));
    }

    @Test
    public void opacitySliderSetsTheFrameAlpha() {
        click(R.id.iv_opacity);
        assertOnlyPanel(R.id.llSeekOpacity);
        seek(R.id.seekBarOpacity, 100);
        // Read with getImageAlpha, the drawable's alpha on a 0 to 255 scale, not the View alpha;
        // progress 100 gives exactly 100.
        assertEquals(100, ((ImageView) view(R.id.iv_frm)).getImageAlpha());
    }

    @Test
    public void flipMirrorsThenRestoresAndRotateAddsQuarterTurns() {
        click(R.id.iv_flip);
        // After one flip, (5, 5) shows the second colour, so the view shows the mirrored image.
        assertEquals(Color.BLUE, shown(photoView()).getPixel(5, 5));
        click(R.id.iv_flip);
        // The second flip must put back the very bitmap held in SaveProgress.image, not a mirror
        // of the mirror.
        assertSame(SaveProgress.image, shown(photoView()));
        click(R.id.iv_rotate);
        click(R.id.iv_rotate);
        // Rotation is read from the view rather than from the bitmap: two clicks of a quarter turn
        // each give 180.
        assertEquals(180f, photoView().getRotation(), 0f);
    }

    @Test
    public void photoMovesAndZoomsByTouchAndATapClosesPanels() {
        ImageView photo = photoView();
        // One finger dragged by (40, -20) from (50, 50) must move the photo by the same amount;
        // 0.5 allows for rounding.
        drag(photo, 50, 50, 40, -20);
        assertEquals(40f, photo.getTranslationX(), 0.5f);
        assertEquals(-20f, photo.getTranslationY(), 0.5f);

        // A pinch in five events: first finger down, second finger down 100 px away, both moving
        // to 200 px apart, second finger up, first finger up.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // ACTION_POINTER_DOWN carries the index of the pointer that went down, here 1, in the bits
        // from ACTION_POINTER_INDEX_SHIFT up.
        photo.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        photo.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 200));
        photo.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        // The spacing going from 100 to 200 doubles the scale (200 / 100 = 2), and the pinch must
        // not move the photo, so translation X stays at the 40 from the drag.
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(40f, photo.getTranslationX(), 0.5f);

        click(R.id.iv_contrast);
        // A tap on the photo itself, not only on the canvas, closes an open panel.
        tap(photo, 50, 50);
        assertOnlyPanel(0);
    }

    /** Fingers at x 50 and 50 + spacing. */
    private static MotionEvent twoFingers(long t, int action, float spacing) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + i * spacing;
            coords[i].y = 50;
        }
        // Two pointers from the arrays above; x and y precision are 1, and meta state, button
        // state, device id, edge flags, source and flags are all 0.
        return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eachToolShowsItsOwnPanelAndACanvasTapClosesThem() {
        int[][] toolPanels = {{R.id.iv_contrast, R.id.llSeek}, {R.id.iv_brightness, R.id.llSeekBright},
                {R.id.iv_colorfilter, R.id.llSeekColor}, {R.id.iv_colorfilter1, R.id.llSeekColorfilter},
                {R.id.iv_opacity, R.id.llSeekOpacity}, {R.id.iv_gallery, R.id.llFrameList},
                {R.id.iv_sticker, R.id.llStickerList}};
        // Tools are clicked one after another with no close between, so each click must swap the
        // previous panel for its own.
        for (int[] toolPanel : toolPanels) {
            click(toolPanel[0]);
            assertOnlyPanel(toolPanel[1]);
        }
        // A click on the canvas frame closes whichever panel is open.
        click(R.id.main_frm);
        assertOnlyPanel(0);
    }

    @Test
    public void backAsksBeforeLeavingAndUpLeaves() throws Exception {
        click(R.id.iv_contrast);
        // With a panel open, a single back press both closes the panel and asks whether to leave.
        editor.onBackPressed();
        assertOnlyPanel(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit without saving image?", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the editor; the positive one, after the second back, finishes
        // it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle lets anything the button queued on the main looper run before the finishing state
        // is read.
        idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        // The editor above has finished, so a fresh one is opened; it must show the up arrow, and
        // up then finishes it at once with no question asked.
        openEditor(photo(60, 40, Color.RED, Color.BLUE));
        assertNotEquals(0, editor.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void bannerShowsOnlineAndIsHiddenOffline() throws Exception {
        RelativeLayout banner = view(R.id.gBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Pausing and resuming runs the editor's lifecycle with the banner present; the stub
        // AdView does nothing on these calls, so only a crash would fail here.
        controller.pause().resume();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away before the editor is opened again, so the new editor sees no
        // active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openEditor(photo(60, 40, Color.RED, Color.BLUE));
        assertEquals(View.GONE, view(R.id.gBanner).getVisibility());
        // The same lifecycle run, now with the banner hidden.
        controller.pause().resume();
    }
}
