// Stand-in for the IntelliJ Platform's ColorUtil.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
    /** Multiplies the brightness by factor, `times` times. */
    public static Color hackBrightness(Color c, int times, float factor) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        float b = hsb[2];
        for (int i = 0; i < times; i++) b = Math.max(0, Math.min(1, b * factor));
        return new Color(Color.HSBtoRGB(hsb[0], hsb[1], b) & 0xFFFFFF | c.getAlpha() << 24, true);
    }

    public static Color brighter(Color c, int tones) {
        return hackBrightness(c, tones, 1 / 0.85f);
    }

    public static String toHex(Color c) {
        return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
