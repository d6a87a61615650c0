/*
 * Sets up one Paint for the DrawingView and lets six buttons change its colour and stroke width.
 * Each listener sets a property on the same Paint object that was handed to the view, so no brush
 * state is kept apart from it. "Done" takes the view's bitmap, writes it as a JPEG to a new path
 * from newMediaFilePath and returns that path. If writing fails, the screen stays open with an
 * error toast and no result.
 */
package com.belmenix.audit.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.views.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.audit.tasks.AuditUtilsKt;
import app.core.listeners.BaseToolbarActivity;

/**
 * Free-hand drawing for a checklist item: the user draws with a finger, picks a colour and a brush
 * size, and "done" saves the drawing as a picture in the media folder. The result extra "outFile"
 * holds its path.
 */
public class PhotoDrawActivity extends BaseToolbarActivity {
    /**
     * Stroke widths are in pixels, and the medium width is the one the screen starts with.
     */
    private static final float SMALL_BRUSH = 5.0f;
    private static final float MEDIUM_BRUSH = 10.0f;
    private static final float LARGE_BRUSH = 20.0f;

    private DrawingView mDrawingView;
    private Paint mPaint;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_drawing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawingView = (DrawingView) findViewById(R.id.activity_photo_drawing_surface);
        mPaint = new Paint();
        // Anti-aliasing and dithering smooth the stroke edges, and STROKE style draws lines rather
        // than filled shapes.
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        // Round joins and caps keep a finger path from showing sharp corners where segments meet
        // and at its ends.
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(MEDIUM_BRUSH);
        mDrawingView.setPaint(mPaint);

        setColorListener(R.id.activity_photo_drawing_brush_red_iv, Color.RED);
        setColorListener(R.id.activity_photo_drawing_brush_green_iv, Color.GREEN);
        setColorListener(R.id.activity_photo_drawing_brush_blue_iv, Color.BLUE);
        setSizeListener(R.id.activity_photo_drawing_brush_small_iv, SMALL_BRUSH);
        setSizeListener(R.id.activity_photo_drawing_brush_medium_iv, MEDIUM_BRUSH);
        setSizeListener(R.id.activity_photo_drawing_brush_large_iv, LARGE_BRUSH);
    }

    /**
     * The anonymous listener captures color, which is why it is final; setSizeListener does the
     * same with width.
     */
    private void setColorListener(int viewId, final int color) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaint.setColor(color);
            }
        });
    }

    private void setSizeListener(int viewId, final float width) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaint.setStrokeWidth(width);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_draw, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            String path = AuditUtilsKt.newMediaFilePath(this);
            // Creates the media folder if it does not exist yet, because FileOutputStream does not
            // create parent directories.
            new File(path).getParentFile().mkdirs();
            Bitmap bitmap = mDrawingView.getBitmap();
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Writes JPEG at quality 90 out of 100, and try-with-resources closes the stream
                // whether or not compress succeeds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Toast.makeText(this, R.string.error_save_image, Toast.LENGTH_LONG).show();
                // Returning true consumes the menu item without setting a result, so the user can
                // press Done again.
                return true;
            }
            Intent data = new Intent();
            data.putExtra("outFile", path);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
