// Stand-in for the colour picker library's OnSelectColorListener: told which colour was tapped, or that
// the sheet was cancelled.
package com.mrudultora.colorpicker.listeners;

public interface OnSelectColorListener {
    void onColorSelected(int color, int position);

    void cancel();
}
