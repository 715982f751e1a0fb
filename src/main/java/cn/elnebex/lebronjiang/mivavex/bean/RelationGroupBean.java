/*
 * Carries a relation group's id, name and member count and can cross Bundles as a Parcelable;
 * writeToParcel and the CREATOR handle the three fields in the same order, so a field added to one
 * must be added at the same position in the other or every value after it is read wrongly.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A relation group (group array of msget.base.relation.group); num is its member count.
 * Travels in Bundles as "group".
 */
public class RelationGroupBean implements Parcelable {

    private int groupid;
    private String groupname;
    private int num;

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupid);
        dest.writeString(groupname);
        dest.writeInt(num);
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the bean.
     */
    public static final Parcelable.Creator<RelationGroupBean> CREATOR = new Parcelable.Creator<RelationGroupBean>() {
        @Override
        public RelationGroupBean createFromParcel(Parcel in) {
            RelationGroupBean group = new RelationGroupBean();
            group.groupid = in.readInt();
            group.groupname = in.readString();
            group.num = in.readInt();
            return group;
        }

        @Override
        public RelationGroupBean[] newArray(int size) {
            return new RelationGroupBean[size];
        }
    };
}
