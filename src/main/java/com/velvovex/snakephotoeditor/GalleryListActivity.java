/*
 * Opens the system content picker for an image once, decodes the chosen image into a bitmap and
 * passes it on through the static SaveProgress.image. A normal start then opens EditFrameActivity,
 * while a start with the reopen extra only reports RESULT_OK to its caller. The activity finishes
 * after the picker returns, whether or not an image came back.
 */
package com.velvovex.snakephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.SaveProgress;

import java.io.InputStream;

/**
 * The launcher: asks the device's photo picker for an image and hands it to the editor in
 * SaveProgress.image. Started with "reopen" true (by the editor), it returns RESULT_OK instead of
 * opening a new editor. A cancelled pick changes nothing.
 */
public class GalleryListActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated from saved state, so a recreated screen does not
        // open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancel or an empty answer skips straight to finish and leaves
        // SaveProgress.image unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap picked = null;
            // try-with-resources closes the stream; decodeStream returns null when the data cannot
            // be decoded as an image.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                picked = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (picked == null) {
                Toast.makeText(this, "Could not open that image", Toast.LENGTH_SHORT).show();
            } else {
                SaveProgress.image = picked;
                if (getIntent().getBooleanExtra("reopen", false)) {
                    setResult(RESULT_OK);
                } else {
                    startActivity(new Intent(this, EditFrameActivity.class));
                }
            }
        }
        // Reached on every result, so the launcher never stays on screen behind the editor.
        finish();
    }
}
