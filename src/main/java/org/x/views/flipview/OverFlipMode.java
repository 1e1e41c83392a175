package org.x.views.flipview;

/**
 * Over flip mode determines the over flip effect.
 *
 */
public enum OverFlipMode {

    /**
     * Over flips using a fading glow.
     */
    GLOW,

    /**
     * Over flips using a rubber band effect.
     */
    RUBBER_BAND
}
