/*
 * Holds one user's profile, ids, score and star count. It passes this between Android components
 * as a Parcelable and also exposes its basic fields through BasicInfoInterface. writeToParcel
 * writes the fields in a fixed order, and CREATOR.createFromParcel reads them back in the same
 * order into a fresh bean, so the two must change together. The accessors marked @Override, other
 * than describeContents, writeToParcel and toString, are the ones the interface requires.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.elnebex.lebronjiang.mivavex.interfaces.BasicInfoInterface;

public class UserInfoBean implements Parcelable, BasicInfoInterface {

    private String rpid;
    private String portrait;
    private int rpvalue;
    private int starnum;
    /**
     * This starts as an empty string, so getUsername on a freshly built bean returns non-null. A
     * parcel read replaces it with whatever was written, null included.
     */
    private String username="";
    private String authenticated;
    private String consultant;
    private String job;
    private String city;
    private String industry;
    private String company;
    private String tags;
    private String signature;

    private String relationship;

    /**
     * Because this is an int, it is 0 on a new bean, and it is carried as the last value in the
     * parcel.
     */
    private int myrole;

    @Override
    public int describeContents() {
        // Returns 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is rpid and portrait, then the two ints rpvalue and starnum, then username
        // through signature as strings, and myrole last. The creator must read int and string
        // slots in exactly these positions, because reading a string where an int was written
        // misaligns everything after it.
        dest.writeString(rpid);
        dest.writeString(portrait);
        dest.writeInt(rpvalue);
        dest.writeInt(starnum);
        dest.writeString(username);
        dest.writeString(authenticated);
        dest.writeString(consultant);
        dest.writeString(job);

        dest.writeString(city);
        dest.writeString(industry);
        dest.writeString(company);
        dest.writeString(tags);
        dest.writeString(signature);

        dest.writeInt(myrole);
    }


    public int getMyrole() {
        return myrole;
    }

    public void setMyrole(int myrole) {
        this.myrole = myrole;
    }

    /**
     * Returns the stored string unchanged rather than a boolean, or null if it was never set.
     */
    public String isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(String authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public String isConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    /**
     * A static accessor that returns the same instance as the CREATOR field.
     */
    public static Parcelable.Creator<UserInfoBean> getCREATOR() {
        return CREATOR;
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

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getStarnum() {
        return starnum;
    }

    public void setStarnum(int starnum) {
        this.starnum = starnum;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "rpid='" + rpid + '\'' +
                ", portrait='" + portrait + '\'' +
                ", rpvalue=" + rpvalue +
                ", starnum=" + starnum +
                ", username='" + username + '\'' +
                ", authenticated='" + authenticated + '\'' +
                ", consultant='" + consultant + '\'' +
                ", relationship='" + relationship + '\'' +
                ", job='" + job + '\'' +
                ", city='" + city + '\'' +
                ", industry='" + industry + '\'' +
                ", company='" + company + '\'' +
                ", tags='" + tags + '\'' +
                ", signature='" + signature + '\'' +
                ", myrole=" + myrole +
                '}';
    }

    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel in) {
            // The no-arg default constructor runs first, so username is briefly "" and is then
            // overwritten by the parcel value.
            UserInfoBean user = new UserInfoBean();

            user.rpid = in.readString();
            user.portrait = in.readString();
            // The two ints come right after the first two strings, matching the positions in
            // writeToParcel.
            user.rpvalue =in.readInt() ;
            user.starnum = in.readInt();
            user.username = in.readString();
            user.authenticated = in.readString();
            user.consultant = in.readString();
            user.job = in.readString();

            user.city = in.readString();
            user.industry = in.readString();
            user.company = in.readString();
            user.tags = in.readString();
            user.signature = in.readString();
            user.myrole = in.readInt();

            return user;
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            // Allocates an array of the requested size for the framework, with every entry null.
            return new UserInfoBean[size];
        }
    };
}
