// Stand-in for the colour picker library's ColorPickerBottomSheetDialog: a Material bottom sheet with the
// colours of an array resource in a grid of the given number of columns (views built in code); the
// default colour carries a tick. Tapping a colour calls onColorSelected(color, position) and closes the
// sheet; cancelling it calls cancel().
package com.mrudultora.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mrudultora.colorpicker.listeners.OnSelectColorListener;
import com.mrudultora.colorpicker.util.ColorItemShape;

public class ColorPickerBottomSheetDialog {
    private final Context context;
    private final BottomSheetDialog dialog;
    private int columns = 5;
    private int[] colors = new int[0];
    private String defaultSelectedColor;
    private OnSelectColorListener listener;
    private int tickColor = Color.WHITE;

    public ColorPickerBottomSheetDialog(Context context) {
        this.context = context;
        dialog = new BottomSheetDialog(context);
    }

    public ColorPickerBottomSheetDialog setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    /** An array resource of colours ("#rrggbb" items or colour references). */
    public ColorPickerBottomSheetDialog setColors(int colorsArrayRes) {
        TypedArray array = context.getResources().obtainTypedArray(colorsArrayRes);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            String text = array.getString(i);
            colors[i] = text != null && text.startsWith("#") ? Color.parseColor(text) : array.getColor(i, Color.BLACK);
        }
        array.recycle();
        return this;
    }

    /** A "#rrggbb" colour to mark with the tick. */
    public ColorPickerBottomSheetDialog setDefaultSelectedColor(String color) {
        defaultSelectedColor = color;
        return this;
    }

    /** Swatches are circles, the only shape the stand-in has. */
    public ColorPickerBottomSheetDialog setColorItemShape(ColorItemShape shape) {
        return this;
    }

    public ColorPickerBottomSheetDialog setOnSelectColorListener(OnSelectColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerBottomSheetDialog setTickColor(int color) {
        tickColor = color;
        return this;
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (6 * density);
        int selected = defaultSelectedColor == null ? 0 : Color.parseColor(defaultSelectedColor);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(columns);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            int position = i;
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            TextView item = new TextView(context);
            item.setBackground(swatch);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(tickColor);
            item.setText(defaultSelectedColor != null && (color | 0xFF000000) == (selected | 0xFF000000) ? "\u2713" : "");
            item.setOnClickListener(view -> {
                dialog.dismiss();
                if (listener != null) listener.onColorSelected(color, position);
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(item, params);
        }
        dialog.setContentView(grid);
        dialog.setOnCancelListener(d -> {
            if (listener != null) listener.cancel();
        });
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
