/*
 * Opens the file named by the "filePath" extra read-only and renders each page into a bitmap as
 * wide as the screen. One ImageView per page is stacked in a LinearLayout. All pages are rendered
 * in onCreate on the main thread. If the file cannot be opened or read, a dialog reports it, and
 * closing that dialog finishes the activity.
 */
package com.belmenix.audit.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belmenix.audit.R;

import java.io.File;
import java.io.IOException;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.PdfDialogDismissListener;

/**
 * A PDF file of the device (extra "filePath"), its pages one under the other, drawn by the framework's PdfRenderer.
 */
public class PDFViewActivity extends BaseToolbarActivity {
    public static int INITIAL_VALUE;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout pages = findViewById(R.id.activity_pdf_view_pages);
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor file = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("filePath")),
                ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(file)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, and try-with-resources closes
                // each page before the next is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio using integer division: a
                    // 1080-pixel screen and a 612 x 792 page give 1080 * 792 / 612 = 1397 pixels.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // The renderer draws only the page content, so without a white fill the page
                    // background would stay transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (IOException | SecurityException e) {
            new MaterialDialog.Builder(this).title(R.string.document_not_found).positiveText(android.R.string.ok)
                    .onPositive(PdfDialogDismissListener.DISMISS_LISTENER).dismissListener(dialog -> finish()).show();
        }
    }
}
