/*
 * Binds a list of status names to rows that show each name beside a colored circle. When a list of
 * color names is supplied, the circle drawable is chosen from the color name. Otherwise
 * AuditUtilsKt.getCircleDrawableForIndex computes one from the status name and the whole status
 * list. The two lists are read by position and are expected to line up.
 */
package app.audit.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;

import app.audit.ui.holder.StatusViewHolder;
import app.audit.tasks.AuditUtilsKt;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<String> mStatuses;
    private final List<String> mStatusesColor;

    public StatusAdapter(List<String> statuses, List<String> statusesColor) {
        mStatuses = statuses;
        mStatusesColor = statusesColor;
    }

    @Override
    public int getItemCount() {
        // A null status list shows no rows.
        return mStatuses != null ? mStatuses.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_status, parent, false);
        return new StatusViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        String statusName = mStatuses.get(i);
        // An empty string here means no color list was given, which selects the computed-drawable
        // branch below.
        String color = "";
        if (mStatusesColor != null && mStatusesColor.size() > 0) {
            color = mStatusesColor.get(i);
        }
        final StatusViewHolder statusHolder = (StatusViewHolder) holder;
        final Resources resources = NMKApplication.getInstance().getResources();
        final Drawable drawable;
        if (color.equals("")) {
            drawable = resources.getDrawable(AuditUtilsKt.getCircleDrawableForIndex(NMKApplication.getInstance(), statusName, mStatuses));
        } else {
            //status circle must have the same color of the status selected in desktop
            NMKApplication.getInstance().getResources();
            // The color is looked up by the index of the first status with this name, so two
            // statuses with the same name both take the first one's color.
            int index = mStatuses.indexOf(statusName);
            // Blue is the default; it stays when the name is not found or the color string matches
            // none of the names below, so "orange" gives a blue circle.
            int drawableRes = R.drawable.shape_circle_blue;
            if (index >= 0) {
                String statusColor = mStatusesColor.get(index);
                if (!statusColor.equals("blue")) {
                    // Color names are matched exactly and case-sensitively: "green" gives the
                    // green circle, but "Green" falls back to blue.
                    if (statusColor.equals("green")) {
                        drawableRes = R.drawable.shape_circle_green;
                    } else if (statusColor.equals("red")) {
                        drawableRes = R.drawable.shape_circle_red;
                    } else if (statusColor.equals("yellow")) {
                        drawableRes = R.drawable.shape_circle_yellow;
                    } else if (statusColor.equals("grey")) {
                        // The color name "grey" maps to the drawable spelled gray.
                        drawableRes = R.drawable.shape_circle_gray;
                    } else if (statusColor.equals("pink")) {
                        drawableRes = R.drawable.shape_circle_pink;
                    }
                }
            }
            drawable = resources.getDrawable(drawableRes);
        }
        statusHolder.mNameTv.setText(statusName);
        statusHolder.mStatusIv.setImageDrawable(drawable);
    }
}
