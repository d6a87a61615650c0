/*
 * Records each finger stroke as a command and repaints every command on each draw. A touch down
 * copies the current paint into a new stroke and pushes it at once, so the moves that follow
 * extend a path already on the stack. The brush sees each point before the path gets it. getBitmap
 * renders the same commands over white, at the size last recorded by onSizeChanged.
 */
package com.belmenix.audit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A surface to draw on with a finger: each stroke becomes a {@link DrawingPath} kept by a
 * {@link CommandManager}, drawn with the current {@link Paint} and {@link IBrush}. Resizing clears
 * the drawing.
 */
public class DrawingView extends View {
    /**
     * Both stay 0 until the first onSizeChanged.
     */
    public int mWidth;
    public int mHeight;

    private final CommandManager mCommandManager = new CommandManager();
    private final IBrush mBrush = new Brush();
    private Paint mPaint;
    private DrawingPath mCurrentPath;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10.0f);
        setDrawingCacheEnabled(true);
    }

    /** The paint of the next strokes (strokes already drawn keep theirs). */
    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /** The drawing on white, as a bitmap of the view's size. */
    public Bitmap getBitmap() {
        // createBitmap refuses a zero size, so before the first layout this gives a 1 by 1 bitmap
        // instead of failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mWidth, 1), Math.max(mHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // The redo stack goes too, so redo cannot bring back a stroke drawn at the old size.
        mCommandManager.getCurrentStack().clear();
        mCommandManager.getRedoStack().clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCommandManager.executeAll(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A copy, so a later change to the shared paint does not recolour this stroke.
                mCurrentPath = new DrawingPath(new Path(), new Paint(mPaint));
                mBrush.mouseDown(mCurrentPath.path, x, y);
                mCurrentPath.path.moveTo(x, y);
                // Pushed on touch down, so the stroke shows while it is still being drawn.
                mCommandManager.addCommand(mCurrentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke begun in this view is ignored.
                if (mCurrentPath != null) {
                    mBrush.mouseMove(mCurrentPath.path, x, y);
                    mCurrentPath.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentPath != null) {
                    mBrush.mouseUp(mCurrentPath.path, x, y);
                    mCurrentPath.path.lineTo(x, y);
                    // Cleared so that a stray move after the lift cannot extend the finished
                    // stroke.
                    mCurrentPath = null;
                }
                break;
            default:
                // Other actions are left unconsumed and cause no redraw.
                return false;
        }
        // The drawing cache turned on in the constructor would otherwise still hold the old
        // strokes.
        destroyDrawingCache();
        invalidate();
        return true;
    }
}
