/*
 * Builds an edited picture from a photo, a frame overlay, stickers and text, then saves it as a
 * JPEG and opens a share screen. The photo from SaveProgress.image and the frame sit in a
 * FrameLayout canvas, and each sticker or text is added on top as a child view whose id goes into
 * stickerIds, so selection handlers and hideControls can find every one and hide their handles.
 * Tool buttons route through one onClick switch that mostly shows one panel and hides the rest,
 * while seek bars set colour filters or alpha on the photo or frame. On save, SaveImageTask
 * captures and trims the canvas on the main thread, writes it off the main thread, stores the
 * paths in static fields and opens the share screen, whose result can close this activity.
 */
package com.velvovex.snakephotoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.FontListAdapter;
import com.ImageListAdapter;
import com.SaveProgress;
import com.AppUtils;
import com.TouchTransformListener;
import com.StickerView;
import com.TextStickerView;
import com.ControlItemListener;
import com.TextTouchListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velvovex.snakephotoeditor.Splash.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class EditFrameActivity extends AppCompatActivity implements View.OnClickListener {
    static int counter = 0;
    public static String cacheUri, imagePath;
    ImageView keyboardView, fontStyleView, doneView;
    /**
     * Static, so onCreate clears both lists before loading; otherwise a new instance would append
     * a second copy after the first. List positions match adapter positions.
     */
    public static ArrayList<Bitmap> frameBitmaps = new ArrayList();
    public static ArrayList<Bitmap> stickerBitmaps = new ArrayList();
    /**
     * View ids of every sticker and text sticker placed on the canvas. Ids are only added, never
     * removed, and the canvas is searched for each one whenever controls must be hidden.
     */
    ArrayList<Integer> stickerIds = new ArrayList();
    private LinearLayout textButton;
    private LinearLayout frameTintButton;
    private LinearLayout photoTintButton;
    private LinearLayout frameButton;
    private LinearLayout flipButton;
    private LinearLayout rotateButton;
    private LinearLayout contrastButton;
    private LinearLayout brightnessButton;
    private LinearLayout opacityButton;
    private LinearLayout stickerButton;
    private LinearLayout photoButton;
    private LinearLayout saveButton;
    private LinearLayout contrastPanel;
    private LinearLayout brightPanel;
    private LinearLayout colorPanel;
    private LinearLayout opacityPanel;
    private LinearLayout stickerPanel;
    private LinearLayout framePanel;
    private LinearLayout colorFilterPanel;
    /**
     * Reused by the contrast slider; setContrast overwrites all twenty entries on each change, so
     * no earlier value carries over.
     */
    ColorMatrix colorMatrix = new ColorMatrix();
    ImageView colorView;
    /**
     * rotateCount counts rotate taps only; the angle applied is read back from the photo view
     * itself.
     */
    int rotateCount, filterMode;
    private int flipCount;
    /**
     * Identity 4x5 colour matrix; applyBrightness changes only the offsets at indices 4, 9 and 14.
     * The contrast and brightness sliders each set a whole new filter on the photo, so the one
     * moved last replaces the other.
     */
    public float[] brightnessMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f, 0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0f};

    private HorizontalListView stickerList;
    private GridView colorGrid;
    private GridView fontGrid;
    private HorizontalListView frameList;
    private ImageView frameView;
    private FrameLayout canvasLayout;
    private ImageView photoView;
    private InputMethodManager inputManager;
    private EditText textInput;
    private int stickerId;
    private int spareIndex;
    private int stickerResId;
    /**
     * Shared by both text dialogs and kept between openings, so a new dialog starts with the last
     * colour picked.
     */
    private int textColor = Color.WHITE;
    private boolean ready;
    /**
     * Stays null until a font is picked in one of the dialogs, and is passed to new text views as
     * it is.
     */
    private Typeface selectedFont;
    private StickerView stickerView;
    private Bundle extras;
    private ImageView gravityView;
    /**
     * Alignment cycle state for showTextEditor, and dialogGravityMode for showTextDialog: 0
     * centre, 1 right, 2 left. Both persist across dialog openings.
     */
    private int gravityMode = 0;
    private int dialogGravityMode = 0;
    private LinearLayout snapTextButton;
    private LinearLayout colorListPanel;
    private LinearLayout fontListPanel;
    /**
     * Number of numbered asset files loaded: Frames/web_1 to web_40 and Stickers/sticker_1 to
     * sticker_80.
     */
    private int frameCountLimit = 40, stickerCountLimit = 80;
    /**
     * Written in SaveImageTask.onPreExecute on the main thread and read in doInBackground.
     */
    Bitmap savedBitmap;

    LinearLayout mainLayout;
    private AdView adView;
    boolean enabled = false;

    /**
     * Opaque colour from hue in degrees and saturation and value from 0 to 1, e.g. hsvColor(120,
     * 1, 1) gives pure green, 0xFF00FF00.
     */
    public static int hsvColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Action 1 mirrors top to bottom, action 2 mirrors left to right, any other value returns
     * null. The result is a new bitmap with filtering on; the source bitmap is left as it is.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, int action) {
        Matrix matrix = new Matrix();

        if (action == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (action == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes one bitmap from the app's assets and closes its stream. An open failure is only
     * logged, and the stream passed on stays null.
     */
    private Bitmap loadAsset(String name) {
        AssetManager assetManager = getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Adds the same offset to red, green and blue. The slider value is centred at 250, where its
     * label shows 0, e.g. progress 250 gives offset 0, 350 gives +100 and 150 gives -100.
     */
    private void applyBrightness(ImageView iv, int progress) {
        progress = progress - 250;
        brightnessMatrix[4] = progress;
        brightnessMatrix[9] = progress;
        brightnessMatrix[14] = progress;
        iv.setColorFilter(new ColorMatrixColorFilter(brightnessMatrix));
    }


    /**
     * Scales each colour channel around mid grey: scale = contrast + 1 and translate = (0.5 - 0.5
     * * scale) * 255, so 127.5 maps to itself. E.g. contrast 1 gives scale 2 and translate -127.5,
     * so a channel of 200 becomes 272.5 and is clamped to 255. Alpha is passed through.
     */
    private static void setContrast(ColorMatrix cm, float contrast) {
        float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        cm.set(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
    }


    /**
     * Raw list of Integer colours in four groups: full-saturation hues, pastel tints, darker
     * shades and greys. Hue steps run 0 to 360 inclusive, and 0 and 360 are both red, so red
     * appears twice in each hue group.
     */
    public static ArrayList buildColorPalette() {
        ArrayList colorPalette = new ArrayList();

        //color stops
        for (int i = 0; i <= 360; i += 20)
            colorPalette.add(hsvColor(i, 1f, 1f));

        //pastel shades so that colors are not bright always
        for (int i = 0; i <= 360; i += 20) {
            colorPalette.add(hsvColor(i, .25f, 1f));
            colorPalette.add(hsvColor(i, .5f, 1f));
            colorPalette.add(hsvColor(i, .75f, 1f));
        }

        //dark shades
        for (int i = 0; i <= 360; i += 20) {
            colorPalette.add(hsvColor(i, 1f, .5f));
            colorPalette.add(hsvColor(i, 1f, .75f));
        }

        //colors from black to white
        for (float i = 0; i <= 1; i += .1f)
            colorPalette.add(hsvColor(0f, 0f, i));

        return colorPalette;
    }

    /**
     * Decodes web_1 to web_40 in order, so list position p holds file p + 1. A click on the list
     * puts that bitmap into the frame overlay.
     */
    private void loadFrames() {
        for (int i = 1; i <= frameCountLimit; i++) {
            Bitmap bitmap = loadAsset("Frames/web_" + i + ".webp");
            frameBitmaps.add(bitmap);
        }
        frameList.setAdapter(new ImageListAdapter(this, frameBitmaps));
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes frameBitmaps directly, because the adapter was built on that
                // same list.
                frameView.setImageBitmap(frameBitmaps.get(position));
                onEditChanged();
            }
        });
    }

    /**
     * Same pattern as loadFrames for sticker_1 to sticker_80, but a click adds a new movable
     * StickerView to the canvas instead of replacing a single view.
     */
    private void loadStickers() {

        for (int i = 1; i <= stickerCountLimit; i++) {
            Bitmap bitmap = loadAsset("Stickers/sticker_" + i + ".png");
            stickerBitmaps.add(bitmap);
        }
        stickerList.setAdapter(new ImageListAdapter(this, stickerBitmaps));
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click makes a new view, so picking the same sticker twice places two
                // copies.
                stickerView = new StickerView(EditFrameActivity.this);
                stickerView.setImageBitmap(stickerBitmaps.get(position));

                final Random random = new Random();
                // nextInt draws from the whole int range; the id is recorded in stickerIds so
                // selection handling can find the view later.
                stickerId = random.nextInt();
                // A negative draw is turned into its magnitude, so view ids come out as positive
                // numbers.
                if (stickerId < 0)
                    stickerId = -stickerId;
                stickerView.setId(stickerId);
                stickerIds.add(stickerId);

                // When this sticker is selected, every listed sticker and text sticker has its
                // controls hidden, then only the view whose id matches the selected id gets its
                // controls back.
                stickerView.setItemSelectedListener(new ControlItemListener.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int id) {
                        for (int i = 0; i < stickerIds.size(); i++) {
                            View tempView = canvasLayout.findViewById(stickerIds.get(i));
                            if (tempView instanceof StickerView) {
                                StickerView tmpView = (StickerView) tempView;
                                tmpView.setControlItemsHidden(true);
                            }

                            if (tempView instanceof TextStickerView) {
                                TextStickerView tmpView = (TextStickerView) tempView;
                                tmpView.setControlItemsHidden(true);
                            }


                            // findViewById gives null for a listed id that is not on the canvas,
                            // and getId then throws; the empty catch lets the loop go on to the
                            // next id.
                            try {
                                if (tempView.getId() == id) {
                                    if (tempView instanceof StickerView) {
                                        StickerView tmpView = (StickerView) tempView;
                                        tmpView.setControlItemsHidden(false);
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                });

                // A plain tap on the sticker shows its controls without hiding those of the
                // others.
                stickerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });
                onEditChanged();
                // Added last, so it is drawn above the photo, the frame and earlier stickers.
                canvasLayout.addView(stickerView);


            }
        });
    }

    /**
     * Hides the handles of every listed sticker and text sticker. The save paths call it before
     * saveImage, so the handles are not drawn into the captured image.
     */
    private void hideControls() {
        for (int i = 0; i < stickerIds.size(); i++) {
            View tempView = canvasLayout.findViewById(stickerIds.get(i));
            if (tempView instanceof StickerView) {
                StickerView tmpView = (StickerView) tempView;
                tmpView.setControlItemsHidden(true);
            }

            if (tempView instanceof TextStickerView) {
                TextStickerView tmpView = (TextStickerView) tempView;
                tmpView.setControlItemsHidden(true);
            }

        }

    }

    /**
     * Request code 6; onActivityResult then reloads the photo from SaveProgress.image.
     */
    private void openGallery() {
        Intent intent = new Intent(EditFrameActivity.this, GalleryListActivity.class);
        intent.putExtra("reopen", true);
        startActivityForResult(intent, 6);

    }

    /**
     * Copies the canvas through its drawing cache, then crops away fully transparent borders. Must
     * run on the main thread, since it reads the view tree.
     */
    private Bitmap captureCanvas() {
        Bitmap canvasBitmap;
        canvasLayout.setDrawingCacheEnabled(true);

        canvasBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvasBitmap.setConfig(Bitmap.Config.ARGB_8888);
        }

        canvasLayout.setDrawingCacheEnabled(false);
        final int width = canvasBitmap.getWidth();
        final int height = canvasBitmap.getHeight();
        // left and top hold the smallest x and y of an opaque pixel; right and bottom hold the
        // fewest columns and rows after one, width - x - 1 and height - y - 1. All four start at
        // the full size so the first opaque pixel lowers every one of them.
        int left = width;
        int right = width;
        int top = height;
        int bottom = height;
        // Visits every pixel with getPixel, so the cost grows with width times height. If no pixel
        // is opaque, the bounds keep their start values and width - left - right becomes -width,
        // which createBitmap rejects with an exception.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (canvasBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < left) left = x;
                    if (width - x - 1 < right) right = width - x - 1;
                    if (y < top) top = y;
                    if (height - y - 1 < bottom) bottom = height - y - 1;
                }
            }
        }

        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);

        // E.g. width 100 with opaque pixels only in columns 10 to 89 gives left 10 and right 100 -
        // 89 - 1 = 10, so the crop is 100 - 10 - 10 = 80 columns wide, starting at x = 10.
        return Bitmap.createBitmap(canvasBitmap, left, top, width - left - right, height - top - bottom);
    }


    /**
     * Must be called on the main thread, because the task's onPreExecute captures the canvas
     * there.
     */
    private void saveImage() {
        Log.v("TAG", "saveImage is called");

        AppUtils.setBusy(false, EditFrameActivity.this);
        new SaveImageTask().execute();

    }

    /**
     * Adds a TextStickerView to the canvas using the current selectedFont and textColor, and
     * records its random id in stickerIds like the picture stickers.
     */
    void addTextView(final FrameLayout canv, String enteredText) {
        final TextStickerView textSticker = new TextStickerView(this);

        Random random = new Random();

        int id = random.nextInt();
        // Negative draws are turned into their magnitude, as for picture stickers.
        if (id < 0)
            id = -id;
        textSticker.setTypeface(selectedFont);
        textSticker.setTextColor(textColor);
        textSticker.setId(id);
        stickerIds.add(id);

        textSticker.setText(enteredText);


        textSticker.setItemMovedListener(new ControlItemListener.ItemMovedListener() {
        });

        // Unlike the picture-sticker handler, this one hides and restores controls only on text
        // stickers; picture stickers keep their handles as they are.
        textSticker.setItemSelectedListener(new ControlItemListener.ItemSelectedListener() {
            @Override
            public void onItemSelected(int id) {
                try {
                    for (int i = 0; i < stickerIds.size(); i++) {
                        // A missing view gives null here; the inner catch skips that entry and the
                        // outer catch guards the loop as a whole.
                        View tempView = canv.findViewById(stickerIds.get(i));
                        if (tempView instanceof TextStickerView) {
                            TextStickerView tmpView = (TextStickerView) tempView;
                            tmpView.setControlItemsHidden(true);
                        }
                        try {
                            if (tempView.getId() == id) {
                                if (tempView instanceof TextStickerView) {
                                    TextStickerView tmpView = (TextStickerView) tempView;
                                    tmpView.setControlItemsHidden(false);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {

                }

            }
        });

        // A tap shows this text sticker's controls without touching the others.
        textSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSticker.setControlItemsHidden(false);
            }
        });
        canv.addView(textSticker);
    }

    /**
     * Hook called after a frame pick, a sticker add and opening the text tool; its body is empty
     * here.
     */
    public void onEditChanged() {
    }

    /**
     * One of two text dialogs built on the same layout. This one keeps its views in locals,
     * rejects empty text and hands the result to textAdder, which adds a plain TextView rather
     * than a TextStickerView.
     */
    protected void showTextDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_text_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));


        inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog is built, since the input field takes focus
        // at once.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final TextView previewText = new TextView(this);


        textInput = (EditText) dialog.findViewById(R.id.edittext);
        textInput.requestFocus();


        final LinearLayout fontList = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
        fontList.setVisibility(View.GONE);
        GridView gv = (GridView) dialog.findViewById(R.id.gvfontlist);
        // Grid positions index fontFiles; each pick loads the typeface from assets again and
        // applies it to the input field.
        gv.setAdapter(new FontListAdapter(this, fontFiles));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFont = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                textInput.setTypeface(selectedFont);
                previewText.setTypeface(selectedFont);
            }
        });


        final LinearLayout colorList = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
        colorList.setVisibility(View.GONE);
        GridView colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
        final ArrayList palette = buildColorPalette();
        colorGrid.setAdapter(new ArrayAdapter<Integer>(
                getApplicationContext(),
                android.R.layout.simple_list_item_1,
                palette) {
            // Turns each simple_list_item_1 TextView into a swatch: text cleared, background set
            // to the palette colour, size fixed at 80 by 80 pixels.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setBackgroundColor((Integer) palette.get(position));
                view.setText("");
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = 80;
                layoutParams.height = 80;
                view.setLayoutParams(layoutParams);
                view.requestLayout();
                return view;
            }
        });
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The item is the Integer colour from the palette; it is stored in the shared
                // textColor, so the colour is kept for later text.
                textColor = (Integer) adapter.getItemAtPosition(position);
                textInput.setTextColor(textColor);
                previewText.setTextColor(textColor);
            }
        });

        ImageView keyboardButton = (ImageView) dialog.findViewById(R.id.iv_keyboard);
        // Brings back the keyboard and closes both pickers, so only one input aid is visible at a
        // time.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) EditFrameActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);

                fontList.setVisibility(View.GONE);
                colorList.setVisibility(View.GONE);

            }
        });

        ImageView fontStyleButton = (ImageView) dialog.findViewById(R.id.iv_fontstyle);
        // Opens the font grid and closes the colour grid and the keyboard.
        fontStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fontList.setVisibility(View.VISIBLE);

                colorList.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        });

        final ImageView colorView = (ImageView) dialog.findViewById(R.id.iv_color);
        // Opens the colour grid and closes the font grid and the keyboard.
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorList.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.GONE);
            }
        });

        final ImageView gravityButton = (ImageView) dialog.findViewById(R.id.iv_gravity);
        gravityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // cycles the alignment: center -> right -> left -> center
                if (dialogGravityMode == 0) {
                    dialogGravityMode = 1;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.alignright));
                    textInput.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (dialogGravityMode == 1) {
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.alignleft));
                    textInput.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    dialogGravityMode = 2;
                } else if (dialogGravityMode == 2) {
                    dialogGravityMode = 0;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.text_aligncenter));
                    textInput.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }

            }
        });

        final ImageView doneView = (ImageView) dialog.findViewById(R.id.iv_done);
        // Empty input shows a toast and leaves the dialog open; otherwise the text goes to
        // textAdder with the current colour and font, and the dialog closes.
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String enteredText = textInput.getText().toString();
                if (enteredText.isEmpty()) {
                    Toast.makeText(EditFrameActivity.this, "Please Enter Text !", Toast.LENGTH_SHORT).show();
                    return;
                }
                textAdder.addText(enteredText, textColor, selectedFont);
                dialog.dismiss();
            }
        });
        dialog.show();

        // Stretches the dialog window to fill the screen, starting from its current attributes so
        // the other window settings are kept.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();

        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }

    /**
     * Callback that receives the finished text, colour and typeface from showTextDialog and places
     * them on the canvas.
     */
    public interface TextAdder {
        public void addText(String text, int color, Typeface tf);
    }

    /**
     * Adds a full-width, centred, 20sp TextView with a translucent background, moved by
     * TextTouchListener. Its id is not put in stickerIds, so hideControls and the selection
     * handlers never reach it.
     */
    TextAdder textAdder = new TextAdder() {
        @Override
        public void addText(String text, int color, Typeface tf) {
            TextView tv = new TextView(EditFrameActivity.this);
            tv.setOnTouchListener(new TextTouchListener(EditFrameActivity.this, false, true, false));
            tv.setText(text);
            tv.setTypeface(tf);
            tv.setTextColor(color);
            tv.setBackgroundColor(getResources().getColor(R.color.black_trans));
            tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(20);
            tv.setPadding(10, 5, 10, 5);
            canvasLayout.addView(tv);

        }
    };


    /**
     * Second text dialog on the same layout. It stores its views in fields, so they always point
     * at the latest dialog. Done adds a TextStickerView through addTextView, even when the text is
     * empty, and the back key cancels the dialog.
     */
    protected void showTextEditor() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_text_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));


        inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final TextView previewText = new TextView(this);


        textInput = (EditText) dialog.findViewById(R.id.edittext);
        textInput.requestFocus();


        // Reassigned on each opening, so the panel fields refer to the dialog that is showing now.
        fontListPanel = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
        fontListPanel.setVisibility(View.GONE);
        fontGrid = (GridView) dialog.findViewById(R.id.gvfontlist);
        fontGrid.setAdapter(new FontListAdapter(this, fontFiles));
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFont = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                textInput.setTypeface(selectedFont);
                previewText.setTypeface(selectedFont);
            }
        });


        colorListPanel = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
        colorListPanel.setVisibility(View.GONE);
        colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
        final ArrayList palette = buildColorPalette();
        colorGrid.setAdapter(new ArrayAdapter<Integer>(
                getApplicationContext(),
                android.R.layout.simple_list_item_1,
                palette) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setBackgroundColor((Integer) palette.get(position));
                view.setText("");
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = 80;
                layoutParams.height = 80;
                view.setLayoutParams(layoutParams);
                view.requestLayout();
                return view;
            }
        });
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                textColor = (Integer) adapter.getItemAtPosition(position);
                textInput.setTextColor(textColor);
                previewText.setTextColor(textColor);
            }
        });

        keyboardView = (ImageView) dialog.findViewById(R.id.iv_keyboard);
        keyboardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) EditFrameActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);

                fontListPanel.setVisibility(View.GONE);
                colorListPanel.setVisibility(View.GONE);

            }
        });

        fontStyleView = (ImageView) dialog.findViewById(R.id.iv_fontstyle);
        fontStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fontListPanel.setVisibility(View.VISIBLE);

                colorListPanel.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        });

        colorView = (ImageView) dialog.findViewById(R.id.iv_color);
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorListPanel.setVisibility(View.VISIBLE);
                fontListPanel.setVisibility(View.GONE);
            }
        });

        gravityView = (ImageView) dialog.findViewById(R.id.iv_gravity);
        gravityView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // cycles the alignment: center -> right -> left -> center
                if (gravityMode == 0) {
                    gravityMode = 1;
                    gravityView.setImageDrawable(getResources().getDrawable(R.drawable.alignright));
                    textInput.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (gravityMode == 1) {
                    gravityView.setImageDrawable(getResources().getDrawable(R.drawable.alignleft));
                    textInput.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    gravityMode = 2;
                } else if (gravityMode == 2) {
                    gravityMode = 0;
                    gravityView.setImageDrawable(getResources().getDrawable(R.drawable.aligncenter));
                    textInput.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }

            }
        });

        doneView = (ImageView) dialog.findViewById(R.id.iv_done);
        final TextView txtEnteredText = (TextView) dialog.findViewById(R.id.txtEnteredText);
        txtEnteredText.setDrawingCacheEnabled(true);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the chosen font and colour to the input before its text is read;
                // addTextView itself takes font and colour from the fields.
                textInput.setTypeface(selectedFont);
                textInput.setTextColor(textColor);
                textInput.setGravity(Gravity.CENTER);
                addTextView(canvasLayout, textInput.getText().toString());
                dialog.dismiss();
            }
        });

        // Back cancels the dialog only on key-up of an uncancelled press, and that event is
        // consumed; any other key returns false and gets the default handling.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                boolean returnVal = true;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dialog.cancel();
                } else {
                    returnVal = false;
                }
                return returnVal;
            }
        });
        dialog.show();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }


    /**
     * False when there is no active network; a network that is still connecting counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Handles only RESULT_OK results. Codes: 20 from the share screen, 2 for a frame, 3 for a
     * sticker resource and 6 for a new photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 20) {
                extras = data.getExtras();
                // The share screen can ask to go home, and this activity then closes itself too.
                if (extras.getBoolean("ToHome")) {
                    finish();
                }
            }
            if (requestCode == 2) {
                // Puts the placeholder resource from AppUtils into the frame overlay.
                frameView.setImageResource(AppUtils.placeholderRes);
            }
            if (requestCode == 3) {
                // Same wiring as a sticker picked from the list, but the image comes from the
                // resource id in the result extras.
                stickerView = new StickerView(this);
                extras = data.getExtras();

                stickerResId = extras.getInt("stickerID");
                stickerView.setImageResource(stickerResId);

                Random random = new Random();

                stickerId = random.nextInt();
                if (stickerId < 0)
                    stickerId = -stickerId;
                stickerView.setId(stickerId);
                stickerIds.add(stickerId);

                stickerView.setItemSelectedListener(new ControlItemListener.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int id) {
                        for (int i = 0; i < stickerIds.size(); i++) {
                            View tempView = canvasLayout.findViewById(stickerIds.get(i));
                            if (tempView instanceof StickerView) {
                                StickerView tmpView = (StickerView) tempView;
                                tmpView.setControlItemsHidden(true);
                            }

                            if (tempView instanceof TextStickerView) {
                                TextStickerView tmpView = (TextStickerView) tempView;
                                tmpView.setControlItemsHidden(true);
                            }


                            try {
                                if (tempView.getId() == id) {
                                    if (tempView instanceof StickerView) {
                                        StickerView tmpView = (StickerView) tempView;
                                        tmpView.setControlItemsHidden(false);
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                });

                stickerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });
                canvasLayout.addView(stickerView);
            }
            if (requestCode == 6) {
                // The gallery screen leaves the new photo in SaveProgress.image, and it replaces
                // the one shown.
                photoView.setImageBitmap(SaveProgress.image);
            }
        }
    }


    /**
     * Closes all seven panels and then asks for confirmation. super.onBackPressed is never called,
     * so only Yes finishes the activity; No just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        contrastPanel.setVisibility(View.GONE);
        brightPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        colorFilterPanel.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setMessage("Do you want to exit without saving image?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Dispatches by the clicked view's id; most branches show one panel or none and hide the rest
     * before running their action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sticker:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.VISIBLE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                hideControls();
                break;
            // hideControls runs before saveImage so that sticker handles are not in the captured
            // image.
            case R.id.iv_done:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                hideControls();
                saveImage();
                break;

            // A tap on the empty canvas closes all panels and sticker handles.
            case R.id.main_frm:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                hideControls();
                break;
            case R.id.iv_flip:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                // Each flip starts from SaveProgress.image, so flips never stack. Odd counts show
                // the mirrored copy and even counts show the source.
                flipCount++;
                if (flipCount % 2 == 1)
                    photoView.setImageBitmap(flipBitmap(SaveProgress.image, 2));
                else
                    photoView.setImageBitmap(SaveProgress.image);
                break;
            // Turns the photo view by another 90 degrees each tap; the bitmap itself is not
            // changed.
            case R.id.iv_rotate:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                rotateCount++;
                photoView.setRotation(photoView.getRotation() + 90);
                break;
            // Hides only four of the seven panels before opening the text editor.
            case R.id.iv_text:
                contrastPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                hideControls();
                onEditChanged();
                showTextEditor();
                break;

            case R.id.iv_gallery:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.VISIBLE);
                colorFilterPanel.setVisibility(View.GONE);
                break;

            case R.id.iv_contrast:
                contrastPanel.setVisibility(View.VISIBLE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                break;

            // Any exception while starting the gallery screen is printed, and the editor stays
            // open.
            case R.id.iv_camera:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                try {
                    openGallery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_brightness:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                break;

            case R.id.iv_colorfilter:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                break;
            case R.id.iv_colorfilter1:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_opacity:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                break;
            // Opens the other text dialog, whose text is added through textAdder.
            case R.id.iv_SnapText:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
                hideControls();
                showTextDialog();
                break;


            default:
                break;
        }
    }

    /**
     * Looks up views and wires listeners first, then hides every panel, sets up the ad banner and
     * sliders, and loads asset lists last. frameList and stickerList must be looked up before
     * loadFrames and loadStickers attach adapters to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_frame);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = (LinearLayout) findViewById(R.id.mainLin);
        canvasLayout = (FrameLayout) findViewById(R.id.main_frm);
        photoView = (ImageView) findViewById(R.id.iv_img);
        // Needs SaveProgress.image to be set before this activity starts.
        photoView.setImageBitmap(SaveProgress.image);
        photoView.setOnTouchListener(new TouchTransformListener());
        // A tap on the photo closes all seven panels but leaves sticker handles as they are.
        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                colorFilterPanel.setVisibility(View.GONE);
            }

        });
        frameView = (ImageView) findViewById(R.id.iv_frm);
        saveButton = (LinearLayout) findViewById(R.id.iv_done);
        stickerButton = (LinearLayout) findViewById(R.id.iv_sticker);
        textButton = (LinearLayout) findViewById(R.id.iv_text);
        photoButton = (LinearLayout) findViewById(R.id.iv_camera);
        frameButton = (LinearLayout) findViewById(R.id.iv_gallery);
        flipButton = (LinearLayout) findViewById(R.id.iv_flip);
        rotateButton = (LinearLayout) findViewById(R.id.iv_rotate);
        contrastButton = (LinearLayout) findViewById(R.id.iv_contrast);
        brightnessButton = (LinearLayout) findViewById(R.id.iv_brightness);
        frameTintButton = (LinearLayout) findViewById(R.id.iv_colorfilter);
        photoTintButton = (LinearLayout) findViewById(R.id.iv_colorfilter1);
        opacityButton = (LinearLayout) findViewById(R.id.iv_opacity);
        contrastPanel = (LinearLayout) findViewById(R.id.llSeek);
        brightPanel = (LinearLayout) findViewById(R.id.llSeekBright);
        colorPanel = (LinearLayout) findViewById(R.id.llSeekColor);
        colorFilterPanel = (LinearLayout) findViewById(R.id.llSeekColorfilter);
        opacityPanel = (LinearLayout) findViewById(R.id.llSeekOpacity);
        framePanel = (LinearLayout) findViewById(R.id.llFrameList);
        stickerPanel = (LinearLayout) findViewById(R.id.llStickerList);
        stickerList = (HorizontalListView) findViewById(R.id.listStickers);
        frameList = (HorizontalListView) findViewById(R.id.listFrames);
        snapTextButton = (LinearLayout) findViewById(R.id.iv_SnapText);

        snapTextButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        frameTintButton.setOnClickListener(this);
        photoTintButton.setOnClickListener(this);
        opacityButton.setOnClickListener(this);
        // Canvas taps land in the main_frm case of onClick.
        canvasLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        contrastPanel.setVisibility(View.GONE);
        brightPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        colorFilterPanel.setVisibility(View.GONE);
        // Without a network the banner holder is hidden and adView stays null, which is why
        // onPause and onResume check it.
        if (isNetworkAvailable()) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner));
            final RelativeLayout holder = (RelativeLayout) findViewById(R.id.gBanner);
            holder.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            final RelativeLayout holder = (RelativeLayout) findViewById(R.id.gBanner);
            holder.setVisibility(View.GONE);
        }

        rotateCount = 0;
        flipCount = 0;
        filterMode = 0;
        spareIndex = 0;
        ready = true;

        final SeekBar seekBarContrast = (SeekBar) findViewById(R.id.seekBarContrast);
        contrastLabel = (TextView) findViewById(R.id.txtContrastP);
        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // progress / 180 is the contrast, e.g. 90 gives 0.5 and a scale of 1.5, and 0
                // gives the identity matrix. The label shows the raw progress.
                setContrast(colorMatrix, (progress / 180f));
                photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                contrastLabel.setText(progress + "");
            }
        });

        final SeekBar seekBarBright = (SeekBar) findViewById(R.id.seekBarBright);
        brightLabel = (TextView) findViewById(R.id.txtBrightP);


        seekBarBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The pixel offset is progress - 250, but the label shows (int)(progress / 500 *
                // 100) - 50, e.g. 500 shows 50 for an offset of +250 and 0 shows -50.
                applyBrightness(photoView, progress);
                if (progress == 250)
                    brightLabel.setText("0");
                else if (progress > 250) {
                    int shownValue = ((int) ((progress / 500f) * 100) - 50);
                    brightLabel.setText(shownValue + "");
                } else {
                    int shownValue = ((int) ((progress / 500f) * 100) - 50);
                    brightLabel.setText(shownValue + "");
                }
            }
        });

        final SeekBar seekBarColor = (SeekBar) findViewById(R.id.seekBarColor);
        seekBarColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress 0 clears the tint. Any other change picks a new random colour, with
                // each channel from 0 to 254, and multiplies it over the frame, so the colour does
                // not follow the slider value.
                Random random = new Random();

                if (progress == 0) {
                    frameView.clearColorFilter();
                } else {
                    frameView.setColorFilter(new PorterDuffColorFilter(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)), PorterDuff.Mode.MULTIPLY));
                }


            }
        });

        final SeekBar seekBarColorfilter = (SeekBar) findViewById(R.id.seekBarColorfilter);
        seekBarColorfilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Random random = new Random();

                // Same pattern for the photo, blended in OVERLAY mode; this replaces any contrast
                // or brightness filter on the photo.
                if (progress == 0) {
                    photoView.clearColorFilter();
                } else {
                    photoView.setColorFilter(new PorterDuffColorFilter(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)), PorterDuff.Mode.OVERLAY));
                }


            }
        });


        final SeekBar seekBarOpacity = (SeekBar) findViewById(R.id.seekBarOpacity);

        // Range 0 to 255, starting at the top.
        seekBarOpacity.setMax(255);
        seekBarOpacity.setProgress(255);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                frameView.setAlpha(progress);
            }
        });

        // The lists are static and would still hold bitmaps from an earlier instance.
        frameBitmaps.clear();
        stickerBitmaps.clear();
        loadStickers();
        loadFrames();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Save hides four of the panels and all sticker handles, then saves. Home finishes at once,
     * without the confirmation that back asks for. True is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                contrastPanel.setVisibility(View.GONE);
                brightPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                hideControls();
                saveImage();
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Asset paths at the assets root, passed to Typeface.createFromAsset; the order matches the
     * font grid positions.
     */
    String fontFiles[] = new String[]{
            "avenirl_roman.otf",
            "font1.ttf",
            "font2.ttf",
            "font3.ttf",
            "font5.ttf",
            "font6.ttf",
            "font7.ttf",
            "font8.ttf",
            "font9.ttf",
            "font10.TTF",
            "font11.ttf",
            "font12.ttf",
            "font14.TTF",
            "font16.TTF",
            "font17.ttf",
            "font18.ttf",
            "font19.ttf",
            "font20.ttf",
            "font21.ttf",
            "font22.ttf",

    };
    /**
     * Both labels are looked up in onCreate and updated by their sliders.
     */
    private TextView contrastLabel;
    private TextView brightLabel;

    /**
     * Captures the canvas on the main thread, writes the image off it while a progress dialog is
     * shown, then opens the share screen once the image is written.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Saves under the external storage root in SaveProgress.folderName; mkdirs also
            // returns false when the folder already exists, and that result is not checked.
            final File dir = Environment.getExternalStorageDirectory();

            File mydir = new File(dir.getAbsolutePath() + "/" + SaveProgress.folderName);
            mydir.mkdirs();

            // Create a name for the saved image
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
            // The name has one-second resolution, so two saves within the same second write to the
            // same file and the second replaces the first.
            File file = new File(mydir, fileName);


            // Both paths are stored in static fields and are set before the write; the share screen
            // that reads them opens only when the write below succeeds.
            cacheUri = "file://" + dir.getAbsolutePath() + "/"
                    + SaveProgress.folderName + "/" + fileName;
            imagePath = dir.getAbsolutePath() + "/"
                    + SaveProgress.folderName + "/"
                    + fileName;

            Log.d("cache uri=", cacheUri);

            try (FileOutputStream out = new FileOutputStream(file)) {

                // JPEG at quality 100. The stream is closed whatever happens; a failed write
                // returns false.
                boolean written = savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Flushed before returning; the try-with-resources then closes the stream.
                out.flush();
                return written;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);

            // Runs on the main thread after the write attempt; a failed write stays in the editor.
            SaveProgress.hide();
            // saved comes from doInBackground: false when compress fails or any exception is
            // thrown during the write.
            if (!saved) {
                Toast.makeText(EditFrameActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Request code 20, so a ToHome result from the share screen also finishes this
            // activity.
            Intent intent = new Intent(EditFrameActivity.this, ShareImageActivity.class);
            startActivityForResult(intent, 20);
        }

        /**
         * Shows the progress dialog, then captures the canvas here on the main thread, because
         * views must not be read from the background thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SaveProgress.show(EditFrameActivity.this, "Saving image..");
            savedBitmap = captureCanvas();
        }

    }

    /**
     * Pauses and resumes the banner along with the activity, only when one was created.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
