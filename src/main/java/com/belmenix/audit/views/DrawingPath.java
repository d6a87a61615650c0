package com.belmenix.audit.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke drawn on a {@link DrawingView}: its path and the paint it was drawn with.
 */
public class DrawingPath implements ICanvasCommand {
    /**
     * Public and mutable: DrawingView extends the path while the finger moves, after the stroke is
     * already on the stack.
     */
    public Path path;
    public Paint paint;

    public DrawingPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void undo() {
        // The stroke leaves the stack; the next redraw no longer paints it.
    }
}
