package org.x.views.flipview;

public class OverFlipperFactory {
    /**
     * Creates an overFlip effect.
     *
     * @param flipView    The flipView which uses this over flip effect.
     * @param overFlipMode The over flip mode.
     * @return The corresponding over flip effect.
     */
    static OverFlipper create(final FlipView flipView, final OverFlipMode overFlipMode) {
        switch (overFlipMode) {
            case GLOW:
                return new GlowOverFlipper(flipView);
            case RUBBER_BAND:
                return new RubberBandOverFlipper();
            // Not reached for the two current modes; a new OverFlipMode constant without a case
            // here yields null.
            default:
                return null;
        }
    }

}
