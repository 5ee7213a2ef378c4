// Stand-in for the progressviews library (not served by a registry): where the ring's progress
// starts, in the degrees that Canvas.drawArc takes (0 = three o'clock, clockwise).
package com.natasa.progressviews.utils;

public enum ProgressStartPoint {
    BOTTOM(90);

    public final int degrees;

    ProgressStartPoint(int degrees) {
        this.degrees = degrees;
    }
}
