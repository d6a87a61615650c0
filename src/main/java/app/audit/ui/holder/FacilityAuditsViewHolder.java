/*
 * Shows a facility's name above a nested vertical list of its audits. Tapping the row posts a
 * FacilityClickEvent of type CLICK on the default EventBus for the facility last passed to
 * bindFacility. bindFacility and bindAudits are separate calls, so a row can get its audits
 * independently of its facility.
 */
package app.audit.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.views.adapters.AuditAdapter;

import app.audit.DividerItemDecoration;
import app.events.FacilityClickEvent;

public class FacilityAuditsViewHolder extends RecyclerView.ViewHolder {
    public RemoteFacility mFacilityInAction;

    private final TextView txtSourceName;
    private final RecyclerView rvAudits;

    public FacilityAuditsViewHolder(final View itemView) {
        super(itemView);

        txtSourceName = itemView.findViewById(R.id.txt_source_name);
        rvAudits = itemView.findViewById(R.id.rv_audits);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                de.greenrobot.event.EventBus.getDefault().post(new FacilityClickEvent(mFacilityInAction, FacilityClickEvent.FacilityClickType.CLICK));
            }
        });
    }

    /**
     * Also stores the facility that the row's click handler posts, so it must run before the row
     * can be tapped meaningfully.
     */
    public void bindFacility(RemoteFacility facility) {
        txtSourceName.setText(facility.getName());
        mFacilityInAction = facility;
    }

    /**
     * Sets a fresh layout manager and the given adapter on each call.
     */
    public void bindAudits(Context context, AuditAdapter auditAdapter) {
        rvAudits.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvAudits.setAdapter(auditAdapter);

        // add divider
        if (rvAudits.getItemDecorationCount() == 0) {
            // Decorations stay on a recycled row, so the count check keeps repeated binds from
            // stacking extra dividers.
            rvAudits.addItemDecoration(new DividerItemDecoration(context, 0));
        }
    }

}
