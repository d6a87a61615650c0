/*
 * Renders a template in the template list with its title, usage counts and one action button. The
 * button's label, style and tag depend on whether the template is local, free or unlocked, and
 * downloading. bindViewHolder stores the chosen TemplateActionBtnType as the button's tag. The
 * constructor's click handler reads that tag back and passes it with the row position to the
 * listener. A tap elsewhere on the row always reports PREVIEW.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.events.TemplateClickedEvent;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.views.adapters.viewHolders.listeners.TemplateViewHolderListener;

public class TemplateViewHolder extends RecyclerView.ViewHolder {

    public TextView mTitleTv;
    public TextView mDescriptionTv;
    public TextView mDownloadTv;
    public ProgressBar mProgressBar;

    /**
     * Both click handlers call this without a null check, so a listener has to be supplied.
     */
    private TemplateViewHolderListener mTemplateActionBtnClickListener;

    public TemplateViewHolder(final View itemView, TemplateViewHolderListener templateClickListener) {
        super(itemView);
        mTemplateActionBtnClickListener = templateClickListener;
        mTitleTv = (TextView) itemView.findViewById(R.id.list_item_template_title_tv);
        mDescriptionTv = (TextView) itemView.findViewById(R.id.list_item_template_description_tv);
        mDownloadTv = (TextView) itemView.findViewById(R.id.list_item_template_download_tv);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.list_item_template_pb);

        //----------------------click listeners-----------------------

        mDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the tag from the last bind. The DOWNLOADING branch sets none, but it
                // also hides the button.
                TemplateClickedEvent.TemplateActionBtnType actionBtnType = (TemplateClickedEvent.TemplateActionBtnType)v.getTag();
                mTemplateActionBtnClickListener.onClick(getPosition(), actionBtnType);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTemplateActionBtnClickListener.onClick(getPosition(), TemplateClickedEvent.TemplateActionBtnType.PREVIEW);
            }
        });

        //----------------------click listeners-----------------------
    }


    public void bindViewHolder(RemoteTemplate template, TemplateDownloadState downloadState, boolean isDownloading){

        Resources res = NMKApplication.getContext().getResources();
        String btnTextId;

        mTitleTv.setText(template.getTitle());
        // Counts show only when both are present. With 5 downloads and 2 uses the text reads
        // downloaded 5 times - used 2 times, using localized strings.
        if(template.getDownloadCount()==null||template.getUseCount()==null){
            mDescriptionTv.setVisibility(View.GONE);
        } else{
            mDescriptionTv.setVisibility(View.VISIBLE);
            mDescriptionTv.setText(res.getString(R.string.downloaded) + " " + template.getDownloadCount() + " " + res.getString(R.string.times) +
                    " - " + res.getString(R.string.used) + " " + template.getUseCount() + " " + res.getString(R.string.times));

        }
        // These are reset on each bind because a recycled holder may still be in the downloading
        // layout.
        mDownloadTv.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        //-------------------action btn tag & label-----------------------
        if(template.getItems() != null || template.getCompanyId() != null){    // Template is already available locally

            if(template.isFree() || template.getUnlocked()){ // Template is free or already unlocked
                btnTextId = res.getString(R.string.create_audit);
                mDownloadTv.setTextColor(res.getColor(R.color.green));
                mDownloadTv.setBackgroundDrawable(res.getDrawable(R.drawable.shape_rectangle_green));
                mDownloadTv.setTag(TemplateClickedEvent.TemplateActionBtnType.CREATE_AUDIT);

            }else{
                // Paid template that is still locked
                btnTextId = res.getString(R.string.contact);
                mDownloadTv.setTextColor(res.getColor(R.color.blue));
                mDownloadTv.setBackgroundDrawable(res.getDrawable(R.drawable.shape_rectangle_dark_gray));
                mDownloadTv.setTag(TemplateClickedEvent.TemplateActionBtnType.BUY);
            }

        }else {             // Template has no items and no company yet; it has to be downloaded first
            // DOWNLOADING swaps the button for the progress bar and blanks its label.
            switch (downloadState){
                case DOWNLOADING:
                    mDownloadTv.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    btnTextId = "";
                    break;

                case IDLE:
                    // IDLE uses the same gray style for the download case and the buy case.
                    mDownloadTv.setTextColor(res.getColor(R.color.dark_gray));
                    mDownloadTv.setBackgroundDrawable(res.getDrawable(R.drawable.shape_rectangle_dark_gray));

                    if(template.isFree() || template.getUnlocked()){ // Template is free or already unlocked
                        btnTextId = res.getString(R.string.download);
                        mDownloadTv.setTag(TemplateClickedEvent.TemplateActionBtnType.DOWNLOAD);

                    }else {
                        int cents = template.getPriceInCents().intValue() % 100;
                        int dollars = template.getPriceInCents().intValue() / 100;
                        // Paid locked templates get BUY and the contact label before download, as
                        // in the local case.
                        mDownloadTv.setTag(TemplateClickedEvent.TemplateActionBtnType.BUY);
                        btnTextId = res.getString(R.string.contact);
                    }
                    break;

                default:
                    btnTextId = "";
                    break;
            }
        }
        //-------------------action btn tag & label-----------------------
        mDownloadTv.setText(btnTextId);
    }

    /**
     * The adapter supplies this per row, and it is only consulted when the template is not yet
     * local.
     */
    public enum TemplateDownloadState{
        IDLE,
        DOWNLOADING,
    }
}
