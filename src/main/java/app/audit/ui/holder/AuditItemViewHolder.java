/*
 * Binds one audit item row in an expandable list: its name, its requirement text, a circular
 * status drawable and a selection background. Clicks and long presses go to the listener given at
 * construction, together with the AuditItemRow stored by the last bind call. The status circle
 * comes from helper functions. They map either a status against a comma-separated status list, or
 * a color name, to a drawable resource.
 */
package app.audit.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import app.audit.tasks.AuditUtilsKt;
import app.audit.ui.holder.listeners.AuditItemClickListener;
import app.audit.ui.rows.AuditItemRow;
import app.events.AuditItemClickEvent;

import java.util.List;

/**
 * ViewHolder for child items in a group.
 */
public class AuditItemViewHolder extends AbstractExpandableItemViewHolder {

    private final RelativeLayout mRelativeLayout;

    public ImageView mStatusIv;

    public TextView mNameTv;

    public TextView mDescriptionTv;

    private boolean mCustomStatus= false;

    public AuditItemRow itemSelected;
    private final AuditItemClickListener mAuditItemViewHolderListener;

    public AuditItemViewHolder(View itemView, AuditItemClickListener clickListener) {
        super(itemView);

        mAuditItemViewHolderListener = clickListener;

        mRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_checklist_item_status_rl);
        mNameTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_status_name_tv);
        mDescriptionTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_status_description_tv);
        mStatusIv = (ImageView) itemView.findViewById(R.id.list_item_checklist_item_status_iv);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(AuditItemViewHolder.this).onAuditItemClickEvent(false,itemSelected, AuditItemClickEvent.AuditItemClickType.CLICK);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getListener(AuditItemViewHolder.this).onAuditItemClickEvent(false,itemSelected, AuditItemClickEvent.AuditItemClickType.LONG_CLICK);
                return true;
            }
        });
    }

    /**
     * Static accessor that the anonymous click handlers use to reach their holder's listener.
     */
    public static AuditItemClickListener getListener(AuditItemViewHolder holder){
        return holder.mAuditItemViewHolderListener;
    }

    /**
     * audit supplies the default status list and item the status and color data; selected picks
     * the background, and itemSelec becomes the row reported on clicks.
     */
    public void bind(com.belmenix.audit.models.remote.RemoteAudit audit, com.belmenix.audit.models.remote.RemoteAuditItem item, boolean selected, AuditItemRow itemSelec) {
        Resources res = NMKApplication.getInstance().getResources();
        Drawable status;

        // The item uses its own status scheme only when its text status list and its text color
        // list are both non-null and non-empty.
        mCustomStatus= item.getTextListColor()!=null&&item.getTextListStatus()!=null&&!item.getTextListColor().equals("")&&!item.getTextListStatus().equals("");
        if(!mCustomStatus) {
            // In both branches, an explicit status color on the item wins; without one, the status
            // is looked up by its position in the audit's comma-separated statuses.
            if (item.getmStatusColor() == null || item.getmStatusColor().equals("")) {
                Context ctx = NMKApplication.getInstance();
                String statusInt = item.getStatus();
                List<String> listSt = AuditUtilsKt.splitCommaList(audit.getStatuses());
                status = res.getDrawable(AuditUtilsKt.getCircleDrawableForIndex(ctx, statusInt, listSt));
            } else {
                Context ctx = NMKApplication.getInstance();
                String colorS = item.getmStatusColor();
                status = res.getDrawable(AuditUtilsKt.getCircleDrawableForColor(colorS));
            }
        }else{
            if(item.getmStatusColor()==null||item.getmStatusColor().equals("")) {
                Context ctx= NMKApplication.getInstance();
                List<String> statusList = AuditUtilsKt.splitCommaList(item.getTextListStatus());
                List<String> colorList = AuditUtilsKt.splitCommaList(item.getTextListColor());
                // The item's status is found in its own status list and the color at the same
                // position is used. For example, statuses "ok,bad" with colors "green,red" and
                // status "bad" give index 1 and "red". A missing status, or a color list that is
                // too short, falls back to a color name chosen by index.
                int index = statusList.indexOf(item.getStatus());
                String colorS= index >= 0 && index < colorList.size() ? colorList.get(index) : AuditUtilsKt.colorNameForIndex(ctx, item.getStatus(), statusList);
                status = res.getDrawable(AuditUtilsKt.getCircleDrawableForColor(colorS));
            }else{
                Context ctx= NMKApplication.getInstance();
                String colorS= item.getmStatusColor();
                status = res.getDrawable(AuditUtilsKt.getCircleDrawableForColor(colorS));
            }
        }
        itemSelected = itemSelec;
        mNameTv.setText(item.getName());

        mDescriptionTv.setText(item.getRequirement());
        // The description is hidden when the requirement text is empty, so rows without one leave
        // no blank line.
        mDescriptionTv.setVisibility(mDescriptionTv.length() > 0 ? View.VISIBLE : View.GONE);

        mStatusIv.setImageDrawable(status);

        // Selected rows get a flat highlight color. Other rows get the selector drawable, which
        // replaces any flat color left on this recycled holder by an earlier selected bind.
        if (selected) {
            mRelativeLayout.setBackgroundColor(res.getColor(R.color.audit_item_selection));
        } else {
            Drawable d = res.getDrawable(R.drawable.selector_audit_item);
            mRelativeLayout.setBackgroundDrawable(d);
        }
    }

}
