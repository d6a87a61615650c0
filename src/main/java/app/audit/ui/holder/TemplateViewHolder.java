/*
 * Renders one template card: title, download and use counts, and an action button. The button's
 * text, colors, background and tag are chosen from whether the template has items, whether it is
 * free or unlocked, and the DownloadState. A button tap forwards its tag as the
 * TemplateButtonType, and a tap elsewhere on the row forwards PREVIEW, both with the layout
 * position. bindTemplate therefore has to run before taps are meaningful.
 */
package app.audit.ui.holder;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteTemplate;

import app.audit.ui.holder.listeners.TemplateActionListener;
import app.events.TemplateClickEvent.TemplateButtonType;

public class TemplateViewHolder extends RecyclerView.ViewHolder {

    private final TemplateActionListener mTemplateActionBtnClickListener;
    public TextView mTitleTv;
    public ProgressBar mProgressBar;
    public TextView mDescriptionTv;
    public TextView mDownloadTv;

    public TemplateViewHolder(View itemView, TemplateActionListener templateActionBtnClickListener) {
        super(itemView);
        mTemplateActionBtnClickListener = templateActionBtnClickListener;
        mTitleTv = (TextView) itemView.findViewById(R.id.list_item_template_title_tv);
        mDescriptionTv = (TextView) itemView.findViewById(R.id.list_item_template_description_tv);
        mDownloadTv = (TextView) itemView.findViewById(R.id.list_item_template_download_tv);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.list_item_template_pb);

        mDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is whatever the last bindTemplate stored on the button.
                TemplateButtonType type = (TemplateButtonType) v.getTag();
                mTemplateActionBtnClickListener.onTemplateAction(getLayoutPosition(), type);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the row outside the button asks for a preview.
                mTemplateActionBtnClickListener.onTemplateAction(getLayoutPosition(), TemplateButtonType.PREVIEW);

            }
        });

    }

    public void bindTemplate(RemoteTemplate template, DownloadState downloadState) {
        // Strings, colors and drawables come from the application-wide Resources rather than the
        // row's context.
        Resources resources = NMKApplication.getInstance().getResources();
        mTitleTv.setText(template.getTitle());

        // Counts are shown only when both are known. The text is label, download count, times
        // label, " - ", label, use count, times label; counts 12 and 3 appear in that order.
        if (template.getDownloadCount() != null && template.getUseCount() != null) {
            mDescriptionTv.setVisibility(View.VISIBLE);
            mDescriptionTv.setText(resources.getString(R.string.downloaded) + " " + template.getDownloadCount() + " " + resources.getString(R.string.times) + " - " +
                    resources.getString(R.string.used) + " " + template.getUseCount() + " " + resources.getString(R.string.times));
        } else {
            mDescriptionTv.setVisibility(View.GONE);
        }
        // Visibility is reset on every bind because a recycled holder may still have the button
        // hidden and the spinner shown.
        mDownloadTv.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        String downloadText;
        // When items are present, downloadState is ignored: a free or unlocked template gets a
        // green create-audit button, and any other gets a contact button tagged BUY.
        if (template.getItems() != null) {
            if (template.isFree() ||  template.getUnlocked()) {
                downloadText = resources.getString(R.string.create_audit);
                mDownloadTv.setTextColor(resources.getColor(R.color.green));
                mDownloadTv.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_rectangle_green));
                mDownloadTv.setTag(TemplateButtonType.CREATE_AUDIT);
            } else {
                downloadText = resources.getString(R.string.contact);
                mDownloadTv.setTextColor(resources.getColor(R.color.blue));
                mDownloadTv.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_rectangle_dark_gray));
                mDownloadTv.setTag(TemplateButtonType.BUY);
            }
        } else {
            // Without items the download state decides. IDLE shows a gray button labeled download
            // or contact, depending on whether the template is free or unlocked.
            switch (downloadState) {
                case IDLE:
                    mDownloadTv.setTextColor(resources.getColor(R.color.dark_gray));
                    mDownloadTv.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_rectangle_dark_gray));

                    if (template.isFree() || template.getUnlocked()) {
                        downloadText = resources.getString(R.string.download);
                        mDownloadTv.setTag(TemplateButtonType.DOWNLOAD);
                    } else {
                        int cents = (template.getPriceInCents().intValue() ) % 100;
                        int dollars = (template.getPriceInCents().intValue() ) / 100;
                        downloadText = resources.getString(R.string.contact);
                        mDownloadTv.setTag(TemplateButtonType.BUY);
                    }
                    break;
                // There is no break here, so DOWNLOADING falls into default: the button is hidden,
                // the spinner shown and the text set empty.
                case DOWNLOADING:
                    mDownloadTv.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                default:
                    downloadText = "";
                    break;
            }
        }
        mDownloadTv.setText(downloadText);
    }

    /**
     * Passed in by the adapter; only DOWNLOADING swaps the button for the progress bar.
     */
    public enum DownloadState {IDLE, DOWNLOADING}
}
