// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.GroupInfo; getGroupMembers is the live member list.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
    private final long groupID;
    private final String groupName;
    final List<UserInfo> members = new ArrayList<UserInfo>();

    GroupInfo(long groupID, String groupName) {
        this.groupID = groupID;
        this.groupName = groupName;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<UserInfo> getGroupMembers() {
        return members;
    }
}
