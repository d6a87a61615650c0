package app.events;

import com.belmenix.audit.models.remote.RemoteFacility;

/**
 * Pairs a facility with the kind of click. getFacility returns the value held in
 * mAuditRecyclerItem.
 */
public class FacilityClickEvent {
    private final RemoteFacility mAuditRecyclerItem;
    private final FacilityClickType mActionType;

    public FacilityClickEvent(RemoteFacility facility, FacilityClickType clickType) {
        this.mAuditRecyclerItem = facility;
        this.mActionType = clickType;
    }

    public FacilityClickType getClickType() {
        return mActionType;
    }

    public RemoteFacility getFacility() {
        return mAuditRecyclerItem;
    }

    public enum FacilityClickType {
        CLICK, // means user clicked on a facility
        LONG_CLICK // means user long clicked on a facility
    }
}
