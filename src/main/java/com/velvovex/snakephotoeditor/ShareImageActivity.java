/*
 * Displays the file at the editor's static imagePath and offers two actions. Share sends the
 * editor's cacheUri as a JPEG through the system chooser. Home finishes with a result carrying
 * ToHome for the caller to act on.
 */
package com.velvovex.snakephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the image that the editor saved last (EditFrameActivity.imagePath). Share sends it through
 * a chooser; Home returns RESULT_OK with "ToHome" true, which closes the editor too.
 */
public class ShareImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(BitmapFactory.decodeFile(EditFrameActivity.imagePath));

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                // The shared stream is cacheUri, a separate value from the imagePath shown above;
                // both come from the editor.
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(EditFrameActivity.cacheUri));
                startActivity(Intent.createChooser(send, "Share image"));
            }
        });
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("ToHome", true));
                finish();
            }
        });
    }
}
