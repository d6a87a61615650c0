package com.belmenix.audit.views;

import android.graphics.Canvas;

/**
 * Command objects for the undo/redo functionality
 *
 */
public interface ICanvasCommand {
    /**
     * Each command must be able to draw itself and revert itself for undo.
     */
    public void draw(Canvas canvas);

    public void undo();
}
