// Stand-in for the colour picker library's ColorItemShape: the shape of each colour swatch.
package com.mrudultora.colorpicker.util;

public enum ColorItemShape {
    CIRCLE
}
