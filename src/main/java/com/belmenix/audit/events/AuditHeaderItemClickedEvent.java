/*
 * Holds a header's group name, set in the constructor and changeable later through the public
 * setter.
 */
package com.belmenix.audit.events;

public class AuditHeaderItemClickedEvent {

    public String getmGroupName() {
        return mGroupName;
    }

    public void setmGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    private String mGroupName;


    public AuditHeaderItemClickedEvent(String groupName) {
        this.mGroupName = groupName;
    }
}
