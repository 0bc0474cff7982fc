/*
 * Fills a grid with one TextView per font asset path. Each cell draws the same short sample in the
 * typeface loaded from that path, so the cells differ only in their font.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One grid cell per font file in the assets, showing a sample written in that font.
 */
public class FontListAdapter extends ArrayAdapter<String> {

    public FontListAdapter(Context context, String[] fontFiles) {
        // Resource id 0 is passed because getView builds its cells in code and never inflates a
        // layout.
        super(context, 0, fontFiles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only if it is a TextView, and every property is set again
        // below, so nothing carries over from its last position.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        cell.setText("Abc");
        cell.setTextSize(20);
        cell.setTextColor(Color.WHITE);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        // The typeface is loaded from the assets on every bind, so scrolling back to a cell loads
        // its font again.
        cell.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position)));
        return cell;
    }
}
