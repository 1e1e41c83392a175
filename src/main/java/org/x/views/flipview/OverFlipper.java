/*
 * Contract for an over-flip effect that computes an over-flip amount and draws it.
 */
package org.x.views.flipview;

import android.graphics.Canvas;

public interface OverFlipper {

    public float calculate(float totalOverFlip, float deltaX, float pageSize);

    public boolean draw(Canvas canvas);

    public float getTotalOverFlip();

    public void overFlipEnded();
}
