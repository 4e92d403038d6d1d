/*
 * Plain holder for one group row. groupId defaults to an empty string, while name and type stay
 * null until set.
 */
package geo.gpsfence.mapster.model;

/** One group: a GroupMaster row. */
public class GroupListModel {
    private String groupId = "";
    private String groupName;
    private String groupType;

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getGroupType() { return groupType; }
    public void setGroupType(String groupType) { this.groupType = groupType; }
}
