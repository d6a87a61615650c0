/*
 * Opens the file named by the "filePath" extra once in onCreate and keeps the descriptor and
 * PdfRenderer in fields: the list adapter reads the renderer for every row and onDestroy closes
 * both. If opening fails, no adapter is set and a dialog ends the activity. Each row renders its
 * page into a new bitmap only when the ListView asks for it.
 */
package com.belmenix.audit.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belmenix.audit.R;

import java.io.File;
import java.io.IOException;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.PdfDialogDismissListener;

/**
 * A PDF file of the device (extra "filePath"), its pages one under the other, drawn by the framework's PdfRenderer
 * as each page comes into view.
 */
public class PDFViewActivity extends BaseToolbarActivity {
    public static int INITIAL_VALUE;

    private ParcelFileDescriptor file;
    private PdfRenderer renderer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView pages = findViewById(R.id.activity_pdf_view_pages);
        // Every page bitmap is this wide; each height follows its own page's aspect ratio.
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            file = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("filePath")), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(file);
        } catch (IOException | SecurityException e) {
            // A missing or unreadable file lands here; dismissing the dialog, by its button or
            // otherwise, finishes the activity.
            new MaterialDialog.Builder(this).title(R.string.document_not_found).positiveText(android.R.string.ok)
                    .onPositive(PdfDialogDismissListener.DISMISS_LISTENER).dismissListener(dialog -> finish()).show();
            // Returning leaves the list without an adapter, so getView never runs with a null
            // renderer.
            return;
        }
        pages.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return renderer.getPageCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PDFViewActivity.this);
                // Lets the view's height follow the bitmap's proportions instead of a fixed row
                // height.
                image.setAdjustViewBounds(true);
                // PdfRenderer allows one open page at a time, so try-with-resources closes each
                // page before the next getView opens another.
                try (PdfRenderer.Page page = renderer.openPage(position)) {
                    // The height is scaled to the screen width with integer division: a 612 by 792
                    // page on a 1080-pixel screen gives 1080 * 792 / 612 = 1397 pixels.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent and render draws only the page content, so the
                    // white fill gives the page its background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    image.setImageBitmap(bitmap);
                }
                return image;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Either field may be null because onCreate can return early: both are null when the
            // file fails to open, and only the renderer when PdfRenderer rejects the file.
            if (renderer != null) {
                renderer.close();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
