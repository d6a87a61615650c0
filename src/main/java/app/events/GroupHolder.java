/*
 * Holds a group name that is set once and exposed read-only.
 */
package app.events;

public class GroupHolder {
    private String mGroupName;
    public GroupHolder(String groupName) {
        mGroupName = groupName;
    }

    public String getGroupName() {
        return mGroupName;
    }
}
