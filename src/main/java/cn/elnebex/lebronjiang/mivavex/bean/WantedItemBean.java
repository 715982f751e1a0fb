/*
 * Holds one posted need and can travel between screens as a Parcelable. writeToParcel writes the
 * nine fields in a fixed order and createFromParcel reads them back in exactly that order into a
 * fresh bean; the two sequences must stay in step, since a parcel carries no field names and a
 * mismatch shifts every later value. Date and time stay strings as stored and are never parsed.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A posted need (postedneeds / wantedlist arrays). publisher is the poster's rpid, groupchatid the
 * IM group id (or empty). Travels in Bundles as "need".
 */
public class WantedItemBean implements Parcelable {

    private int needid;
    private String title;
    private String city;
    private String date;
    private String time;
    private String content;
    private String groupchatid;
    private String publisher;
    private boolean relationship;

    public int getNeedid() {
        return needid;
    }

    public void setNeedid(int needid) {
        this.needid = needid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGroupchatid() {
        return groupchatid;
    }

    public void setGroupchatid(String groupchatid) {
        this.groupchatid = groupchatid;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public boolean isRelationship() {
        return relationship;
    }

    public void setRelationship(boolean relationship) {
        this.relationship = relationship;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(needid);
        // writeString carries null as well, so an unset string reads back as null rather than as
        // an empty string.
        dest.writeString(title);
        dest.writeString(city);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeString(groupchatid);
        dest.writeString(publisher);
        // The flag goes as one byte, 1 for true and 0 for false; reading treats any non-zero byte
        // as true.
        dest.writeByte((byte) (relationship ? 1 : 0));
    }

    /**
     * Android finds the bean's unparceling code through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<WantedItemBean> CREATOR = new Parcelable.Creator<WantedItemBean>() {
        @Override
        public WantedItemBean createFromParcel(Parcel in) {
            // The bean is built with the no-argument constructor and its fields are filled
            // directly, bypassing the setters.
            WantedItemBean need = new WantedItemBean();
            need.needid = in.readInt();
            need.title = in.readString();
            need.city = in.readString();
            need.date = in.readString();
            need.time = in.readString();
            need.content = in.readString();
            need.groupchatid = in.readString();
            need.publisher = in.readString();
            need.relationship = in.readByte() != 0;
            return need;
        }

        @Override
        public WantedItemBean[] newArray(int size) {
            // Only allocates; every slot stays null.
            return new WantedItemBean[size];
        }
    };
}
