/*
 * Drives the real editor through its views and touch events to check the canvas tools. The frame
 * list replaces the overlay image, the horizontal lists scroll and pick the entry under the
 * finger, and image stickers are added, selected, moved, resized and deleted. The text and band
 * dialogs build text items in the chosen font, colour and alignment. Each test starts from a
 * freshly opened editor on a small two-colour photo, and items are found by type among the
 * children of the main canvas frame.
 */
package com.velvovex.snakephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.StickerView;
import com.TextStickerView;
import com.velvovex.snakephotoeditor.Splash.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CanvasItemsTest extends EditorTestBase {
    private FrameLayout canvas;

    @Before
    public void open() throws Exception {
        // A 60×40 photo, red on the left half and blue on the right.
        openEditor(photo(60, 40, Color.RED, Color.BLUE));
        canvas = view(R.id.main_frm);
    }

    /** Taps the list's entry at the position, through the list's own touch handling. */
    private static void tapEntry(HorizontalListView list, int position) {
        View entry = list.getChildAt(position);
        // Entry positions are in content coordinates; subtracting the scroll turns them into the
        // view coordinates the list's touch handling expects.
        tap(list, entry.getLeft() - list.getScrollX() + entry.getWidth() / 2f, entry.getHeight() / 2f);
    }

    /**
     * Children of the canvas of the given type, in child order, so the latest one added comes
     * last.
     */
    private <T extends View> List<T> onCanvas(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (type.isInstance(canvas.getChildAt(i))) found.add(type.cast(canvas.getChildAt(i)));
        }
        return found;
    }

    private static void gridTap(Dialog dialog, int gridId, int position) {
        // Goes through the grid's item click directly rather than through a touch.
        pickEntry(dialog.findViewById(gridId), position);
    }

    private TextStickerView addText(String text) {
        click(R.id.iv_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        List<TextStickerView> texts = onCanvas(TextStickerView.class);
        // The new text sticker is taken to be the last one in child order.
        return texts.get(texts.size() - 1);
    }

    @Test
    public void tappedFrameShowsOverThePhotoAndAnotherReplacesIt() {
        click(R.id.iv_gallery);
        assertEquals(View.VISIBLE, view(R.id.llFrameList).getVisibility());
        HorizontalListView frames = view(R.id.listFrames);
        // The frame list holds 40 entries.
        assertEquals(40, frames.getChildCount());
        ImageView frameView = view(R.id.iv_frm);
        tapEntry(frames, 3);
        assertSame(EditFrameActivity.frameBitmaps.get(3), shown(frameView));
        Bitmap frame = shown(frameView);
        // The chosen frame is transparent in its middle, so the photo shows through, and fully
        // opaque near its corner.
        assertEquals(0, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        assertTrue(Color.alpha(frame.getPixel(2, 2)) == 255);
        // Picking another entry replaces the overlay rather than adding a second one.
        tapEntry(frames, 0);
        assertSame(EditFrameActivity.frameBitmaps.get(0), shown(frameView));
    }

    @Test
    public void listScrollsSidewaysAndATapAfterwardsPicksTheEntryUnderTheFinger() {
        click(R.id.iv_gallery);
        HorizontalListView frames = view(R.id.listFrames);
        // Four moves of 37.5 px from x 200 give steps of 37, 38, 37 and 38, and the carried
        // fractions make the scroll exactly 150.
        drag(frames, 200, 20, -150, 0);
        assertEquals(150, frames.getScrollX());
        tap(frames, 10, 20);
        // Every frame cell has the same width, so content x 160 divided by the cell width gives
        // the index of the entry under the finger.
        int expected = (150 + 10) / frames.getChildAt(0).getWidth();
        assertSame(EditFrameActivity.frameBitmaps.get(expected), shown(view(R.id.iv_frm)));
    }

    @Test
    public void stickersAreAddedSelectedMovedResizedAndDeleted() {
        click(R.id.iv_sticker);
        assertEquals(View.VISIBLE, view(R.id.llStickerList).getVisibility());
        HorizontalListView stickers = view(R.id.listStickers);
        tapEntry(stickers, 1);
        // Tapping the same entry twice adds two separate stickers.
        tapEntry(stickers, 1);
        List<StickerView> added = onCanvas(StickerView.class);
        assertEquals(2, added.size());
        StickerView first = added.get(0), second = added.get(1);

        // A tap in the middle selects the first sticker, and only the first shows handles.
        tap(first, first.getWidth() / 2f, first.getHeight() / 2f);
        assertTrue(handlesDrawn(first));
        assertFalse(handlesDrawn(second));

        // Steps of 7.5 by 6.25 px; a first step inside the slop loses no distance, so the
        // translation ends at the full offset.
        drag(first, first.getWidth() / 2f, first.getHeight() / 2f, 30, 25);
        assertEquals(30f, first.getTranslationX(), 0.5f);
        assertEquals(25f, first.getTranslationY(), 0.5f);

        int width = first.getWidth();
        // Pressing 2 px inside the bottom-right corner picks resize; the width grows by twice the
        // finger's x travel, so 20 px gives 40, within 1 px for truncation.
        drag(first, width - 2, first.getHeight() - 2, 20, 20);
        assertEquals(width + 40, first.getWidth(), 1);

        // A tap on the top-left handle removes only that sticker.
        tap(first, 2, 2);
        assertNull(first.getParent());
        assertSame(canvas, second.getParent());
    }

    @Test
    public void tapOnAnUnselectedStickerSelectsItAndLeavesTheOthersAndItsCornerAlone() {
        click(R.id.iv_sticker);
        HorizontalListView stickers = view(R.id.listStickers);
        tapEntry(stickers, 0);
        tapEntry(stickers, 2);
        click(R.id.iv_sticker);
        StickerView first = onCanvas(StickerView.class).get(0), last = onCanvas(StickerView.class).get(1);
        assertFalse(handlesDrawn(first));

        // With no handles shown the top-left corner is ordinary sticker area, so the tap selects
        // the sticker instead of deleting it.
        tap(first, 2, 2);
        assertSame(canvas, first.getParent());
        assertTrue(handlesDrawn(first));
        assertFalse(handlesDrawn(last));
    }

    @Test
    public void textEditorAddsATextStickerInTheChosenFontColourAndSelectsAmongThem() {
        click(R.id.iv_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edittext);
        View fonts = dialog.findViewById(R.id.lyfontlist), colors = dialog.findViewById(R.id.lycolorlist);

        dialog.findViewById(R.id.iv_fontstyle).performClick();
        assertEquals(View.VISIBLE, fonts.getVisibility());
        assertEquals(View.GONE, colors.getVisibility());
        // Picking a font sets a typeface on the input.
        gridTap(dialog, R.id.gvfontlist, 2);
        assertNotNull(input.getTypeface());

        dialog.findViewById(R.id.iv_color).performClick();
        assertEquals(View.VISIBLE, colors.getVisibility());
        assertEquals(View.GONE, fonts.getVisibility());
        gridTap(dialog, R.id.gvcolorlist, 0);
        assertEquals(Color.RED, input.getCurrentTextColor());

        dialog.findViewById(R.id.iv_keyboard).performClick();
        assertEquals(View.GONE, fonts.getVisibility());
        assertEquals(View.GONE, colors.getVisibility());

        ImageView gravity = dialog.findViewById(R.id.iv_gravity);
        // Each click moves to the next alignment, right, then left, then centre, each with its own
        // icon.
        int[][] cycle = {{R.drawable.alignright, Gravity.RIGHT}, {R.drawable.alignleft, Gravity.LEFT},
                {R.drawable.aligncenter, Gravity.CENTER}};
        for (int[] step : cycle) {
            gravity.performClick();
            assertEquals(step[0], shadowOf(gravity.getDrawable()).getCreatedFromResId());
            // Only the horizontal gravity bits are compared, so the vertical bits play no part.
            assertEquals(step[1] & Gravity.HORIZONTAL_GRAVITY_MASK, input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        input.setText("Hello");
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        TextStickerView text = onCanvas(TextStickerView.class).get(0);
        // The rendered sticker contains at least one pixel of exactly the chosen red.
        assertTrue(drawsColour(text, Color.RED));

        TextStickerView other = addText("World");
        tap(text, text.getWidth() / 2f, text.getHeight() / 2f);
        assertTrue(handlesDrawn(text));
        assertFalse(handlesDrawn(other));
    }

    /**
     * Scans every pixel of the rendered view for an exact colour match.
     */
    private static boolean drawsColour(View view, int colour) {
        Bitmap bitmap = render(view);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }

    @Test
    public void snapTextNeedsTextThenAddsADraggableBand() {
        click(R.id.iv_SnapText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Done with empty text shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals("Please Enter Text !", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The first colour entry, which the assertions below expect to be red.
        gridTap(dialog, R.id.gvcolorlist, 0);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Snap");
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        TextView band = (TextView) canvas.getChildAt(canvas.getChildCount() - 1);
        assertEquals("Snap", band.getText().toString());
        assertEquals(Color.RED, band.getCurrentTextColor());
        // The band's background is black at half alpha.
        assertEquals(0x80000000, ((ColorDrawable) band.getBackground()).getColor());

        // The band follows the finger only vertically: its x translation stays at 0.
        drag(band, 50, 10, 40, 30);
        assertEquals(0f, band.getTranslationX(), 0f);
        assertEquals(30f, band.getTranslationY(), 0.5f);
    }
}
