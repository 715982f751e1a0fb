/*
 * Holds one contact's data: existence and relation flags, name, phone number, relation id,
 * portrait, a consultant flag, profile text fields and an integer value. Android passes it between
 * components as a Parcelable, and BasicInfoInterface exposes part of it. writeToParcel and CREATOR
 * must handle the fields in the same order, because a Parcel carries no field names.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.elnebex.lebronjiang.mivavex.interfaces.BasicInfoInterface;

public class ContactBean implements Parcelable, BasicInfoInterface {
    /**
     * An instance built by CREATOR or the no-argument constructor starts with false flags, null
     * strings and a zero rpvalue until the setters run. Parcel.writeString and readString carry a
     * null string through as null.
     */
    private boolean exist;
    private boolean relation;
    private String contactname;
    private String phonenum;
    private String rpid;//关系网id
    private String portrait;
    private boolean consultant;
    private String username;
    private String job;
    private String city;
    private String industry;
    private int rpvalue;

    @Override
    public int describeContents() {
        // Returning 0 states that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false. CREATOR maps any byte
        // other than 1 back to false.
        dest.writeByte((byte) (exist ? 1 : 0));
        dest.writeByte((byte) (relation ? 1 : 0));
        dest.writeString(contactname);
        dest.writeString(phonenum);
        dest.writeString(rpid);
        dest.writeString(portrait);
        dest.writeByte((byte) (consultant ? 1 : 0));
        dest.writeString(username);
        dest.writeString(job);
        dest.writeString(city);
        dest.writeString(industry);
        dest.writeInt(rpvalue);
    }

    /**
     * Reads the twelve fields in exactly the order writeToParcel writes them. If a field is added
     * or moved in only one of the two places, every later read gets the wrong data. For example,
     * reading an int where a string was written shifts all the fields that follow.
     */
    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel in) {
            ContactBean item = new ContactBean();
            item.exist=(in.readByte()==1);
            item.relation=(in.readByte()==1);
            item.contactname=(in.readString());
            item.phonenum=(in.readString());
            item.rpid=(in.readString());
            item.portrait=(in.readString());
            item.consultant=(in.readByte()==1);
            item.username=(in.readString());
            item.job=(in.readString());
            item.city=(in.readString());
            item.industry=(in.readString());
            item.rpvalue=(in.readInt());
            return item;
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String isConsultant() {
        return String.valueOf(consultant);
    }

    public void setConsultant(boolean consultant) {
        this.consultant = consultant;
    }

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }


    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    @Override
    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    @Override
    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public boolean isRelation() {
        return relation;
    }

    public void setRelation(boolean relation) {
        this.relation = relation;
    }

    @Override
    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }

    @Override
    public int getRpvalue() {
        return rpvalue;
    }

    public void setRpvalue(int rpvalue) {
        this.rpvalue = rpvalue;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
