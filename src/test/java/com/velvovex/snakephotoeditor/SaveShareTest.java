/*
 * Robolectric tests of saving the edited canvas and of the share screen that follows. A save
 * starts from the done button or the save menu item and shows a progress dialog. The canvas is
 * captured on the main thread, then written as a JPEG in the background, and ShareImageActivity is
 * started for result with request code 20. The written file's path and file URI are left in the
 * static EditFrameActivity.imagePath and EditFrameActivity.cacheUri, which these tests read. Home
 * on the share screen answers RESULT_OK, which finishes the editor as well.
 */
package com.velvovex.snakephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SaveProgress;
import com.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SaveShareTest extends EditorTestBase {

    /** Idles the main thread until the save running in the background has opened the share screen. */
    private ShadowActivity.IntentForResult awaitShareScreen() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds; the sleep gives the real background thread
        // time, while idle runs whatever the save has queued for the main thread.
        for (int i = 0; i < 200; i++) {
            idle();
            ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(50);
        }
        throw new AssertionError("the share screen did not open");
    }

    /**
     * Opens a fresh editor and adds the first frame, the first sticker and the text "Hi" from the
     * text dialog, so the saved canvas holds every kind of layer.
     */
    private ShadowActivity.IntentForResult saveAPhotoWithFrameStickerAndText() throws Exception {
        openEditor(photo(60, 40, Color.RED, Color.BLUE));
        pickEntry(view(R.id.listFrames), 0);
        pickEntry(view(R.id.listStickers), 0);
        click(R.id.iv_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hi");
        dialog.findViewById(R.id.iv_done).performClick();
        // Lets the text dialog's done click take effect before the editor's own done button starts
        // the save.
        idle();
        view(R.id.iv_done).performClick();
        // The progress dialog must already show while the background write is under way.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return awaitShareScreen();
    }

    @Test
    public void saveWritesTheCanvasAsAJpegWithoutHandlesAndOpensTheShareScreen() throws Exception {
        ShadowActivity.IntentForResult share = saveAPhotoWithFrameStickerAndText();
        assertEquals(20, share.requestCode);
        assertEquals(ShareImageActivity.class.getName(), share.intent.getComponent().getClassName());
        // Opening the share screen dismisses the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        File dir = new File(Environment.getExternalStorageDirectory(), SaveProgress.folderName);
        File saved = new File(EditFrameActivity.imagePath);
        assertEquals(dir, saved.getParentFile());
        // The name is eight digits, an underscore, six digits and .jpeg, placed in the app's
        // folder on external storage.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        // cacheUri holds the file URI of the same file, as a string.
        assertEquals(Uri.fromFile(saved).toString(), EditFrameActivity.cacheUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with Options fills outMimeType, which shows the bytes really are JPEG and not
        // only named so.
        Bitmap image = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        FrameLayout canvas = view(R.id.main_frm);
        // The frame covers the whole canvas, so the crop keeps all of it.
        assertEquals(canvas.getWidth(), image.getWidth());
        assertEquals(canvas.getHeight(), image.getHeight());
        for (int i = 0; i < canvas.getChildCount(); i++) {
            // Every sticker on the canvas must have its handles hidden once the save has captured
            // it.
            if (canvas.getChildAt(i) instanceof StickerView) assertFalse(handlesDrawn(canvas.getChildAt(i)));
        }

        // The save menu item starts the same save and the same share screen.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals(20, awaitShareScreen().requestCode);
    }

    /** Holds the save's background work until the test runs it. */
    private static PausedExecutorService holdBackground() {
        // Every AsyncTask started after this runs on this executor, which runs nothing until the
        // test calls runAll.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    @Test
    public void saveCapturesTheCanvasOnTheMainThreadAndCropsItToThePhoto() throws Exception {
        openEditor(photo(60, 40, Color.RED, Color.BLUE));
        PausedExecutorService background = holdBackground();
        click(R.id.iv_done);
        // With the background held, the captured bitmap already exists, so the capture happened on
        // the main thread at the click.
        assertNotNull(editor.savedBitmap);
        background.runAll();
        awaitShareScreen();
        FrameLayout canvas = view(R.id.main_frm);
        Bitmap image = BitmapFactory.decodeFile(EditFrameActivity.imagePath);
        assertEquals(canvas.getWidth(), image.getWidth(), 1);
        // With no frame the image is cropped to the photo: the full canvas width and a height in
        // the photo's 60:40 ratio, so a canvas 300 wide gives 200; 1 pixel of rounding is allowed.
        assertEquals(canvas.getWidth() * 40 / 60, image.getHeight(), 1);
    }

    @Test
    public void aFailedWriteStaysInTheEditorAndSaysSo() throws Exception {
        openEditor(photo(60, 40, Color.RED, Color.BLUE));
        // A file where the folder should be makes the write fail.
        File blocker = new File(Environment.getExternalStorageDirectory(), SaveProgress.folderName);
        // The storage root may not exist yet under Robolectric, so it is made first.
        blocker.getParentFile().mkdirs();
        // createNewFile returns true only if nothing was there, so the file really takes the
        // folder's place.
        assertTrue(blocker.createNewFile());
        PausedExecutorService background = holdBackground();
        click(R.id.iv_done);
        background.runAll();
        idle();
        // The failure must dismiss the progress dialog, open no share screen and show a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSavedImageThroughAChooser() throws Exception {
        ShadowActivity.IntentForResult started = saveAPhotoWithFrameStickerAndText();
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, started.intent).setup().get();
        Bitmap shown = shown((ImageView) share.findViewById(R.id.iv_saved));
        // The share screen shows the saved file at its own width.
        assertEquals(BitmapFactory.decodeFile(EditFrameActivity.imagePath).getWidth(), shown.getWidth());

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(EditFrameActivity.cacheUri), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeClosesTheShareScreenAndTheEditorButBackKeepsTheEditor() throws Exception {
        ShadowActivity.IntentForResult started = saveAPhotoWithFrameStickerAndText();
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, started.intent).setup().get();
        // Back leaves whatever result the share screen has set, and that result is passed on to
        // the editor as it is; the editor must stay open.
        share.onBackPressed();
        shadowOf(editor).receiveResult(started.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertFalse(editor.isFinishing());

        share = Robolectric.buildActivity(ShareImageActivity.class, started.intent).setup().get();
        // Home sets RESULT_OK and finishes; delivered to the editor, that result finishes the
        // editor too.
        share.findViewById(R.id.btn_home).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertTrue(editor.isFinishing());
    }
}
