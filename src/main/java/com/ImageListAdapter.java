/*
 * Turns a list of bitmaps into square ImageView cells of a fixed density-scaled size, each showing
 * its bitmap whole inside the cell.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One square image cell per bitmap, for the editor's frame and sticker lists.
 */
public class ImageListAdapter extends ArrayAdapter<Bitmap> {

    public ImageListAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        super(context, 0, bitmaps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, and its size, padding, scale type and bitmap are all
        // reset below.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        // 64 dp converted to pixels, truncated: at density 2 each cell is 128 by 128 px.
        int size = (int) (64 * getContext().getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        cell.setPadding(4, 4, 4, 4);
        // FIT_CENTER keeps the bitmap's aspect ratio, so a wide frame shows letterboxed inside the
        // square cell.
        cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.setImageBitmap(getItem(position));
        return cell;
    }
}
