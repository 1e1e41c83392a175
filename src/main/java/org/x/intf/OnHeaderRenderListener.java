/*
 * Listener with one no-argument method signalling that header rendering finished.
 */
package org.x.intf;

public interface OnHeaderRenderListener {
    void headerRenderFinish();
}
