/*
 * Carries one feed entry so it can be passed between Android components as a Parcelable: its
 * author profile strings, text, date and time, like and reply counters, and arrays of illustration
 * strings and Reply records. writeToParcel flattens the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. The nested Reply type uses its own
 * matching writer and creator. A field added on one side must be added at the same position on the
 * other. Each array is written behind an explicit count, and the reader uses that count to size
 * the array before filling it.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.util.LogUtils;

import java.util.Arrays;

/**
 * Most flags, such as authenticated, consultant, likedynamic, follow, relationship and
 * isAnonymous, are stored as String, and their is-named accessors return those strings unchanged.
 */
public class DynamicItemBean implements Parcelable{

    /**
     * On a bean built with the no-arg constructor, ints default to 0 and String and array fields
     * to null. CREATOR relies on this before it assigns each field.
     */
    private int dynamicid;
    private String rpid;
    private String portrait;
    private String username;
    private String authenticated;
    private String consultant;
    private String job;
    private String content;
    /**
     * contents is a separate field from content. Both are written and read, but toString prints
     * only content.
     */
    private String contents;
    private String date;
    private String time;
    /**
     * likenum and replynum are plain counters set from outside, and replynum is not tied to
     * replies.length here.
     */
    private int likenum;
    private String likedynamic;
    private int replynum;
    private String company;
    private String industry;
    private String isAnonymous;
    private String follow;
    private String relationship;
    /**
     * This may be null. After a parcel round trip, an empty array comes back as null for both
     * replies and illustrations, because only a count of 0 is written for it.
     */
    private Reply[] replies;
    private String[] illustrations;

    /**
     * CREATOR needs this constructor: it builds an empty bean and then fills its private fields
     * directly.
     */
    public DynamicItemBean(){

    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String isAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(String isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: dynamicid, ten strings, likenum, likedynamic, replynum,
        // follow, relationship, company, industry, isAnonymous, then the two counted arrays. Any
        // change here needs the same change in createFromParcel.
        dest.writeInt(dynamicid);
        dest.writeString(rpid);
        dest.writeString(portrait);
        dest.writeString(username);
        dest.writeString(authenticated);
        dest.writeString(consultant);
        dest.writeString(job);
        dest.writeString(content);
        dest.writeString(contents);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(likenum);
        dest.writeString(likedynamic);
        dest.writeInt(replynum);
        dest.writeString(follow);
        dest.writeString(relationship);
        dest.writeString(company);
        dest.writeString(industry);
        dest.writeString(isAnonymous);

        // Array lengths precede the arrays; 0 marks a missing or empty array
        if(illustrations==null||illustrations.length==0){
            // For example, illustrations = {"a","b"} writes 2 and then the array. Both new
            // String[0] and null write just 0, so the reader cannot tell them apart.
            dest.writeInt(0);
        }else{
            dest.writeInt(illustrations.length);
            // writeStringArray also writes its own length before the strings, so the stream holds
            // the count twice. The reader consumes the first copy itself and leaves the second to
            // readStringArray.
            dest.writeStringArray(illustrations);
        }

        if(replies==null||replies.length==0){
            dest.writeInt(0);
        }else {
            dest.writeInt(replies.length);
            // writeTypedArray writes its own length and, for each element, a presence marker
            // before calling Reply.writeToParcel, so a null entry in replies is carried through as
            // null.
            dest.writeTypedArray(replies, flags);
        }


    }

    public String isRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String isFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String isLikedynamic() {
        return likedynamic;
    }

    public void setLikedynamic(String likedynamic) {
        this.likedynamic = likedynamic;
    }

    public int getDynamicid() {
        return dynamicid;
    }

    public void setDynamicid(int dynamicid) {
        this.dynamicid = dynamicid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String[] getIllustrations() {
        return illustrations;
    }

    public void setIllustrations(String[] illustrations) {
        this.illustrations = illustrations;
    }

    public String isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(String authenticated) {
        this.authenticated = authenticated;
    }

    public String isConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public int getReplynum() {
        return replynum;
    }

    public void setReplynum(int replynum) {
        this.replynum = replynum;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public Reply[] getReplies() {
        return replies;
    }

    public void setReplies(Reply[] replies) {
        this.replies = replies;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }



    @Override
    public String toString() {
        // Arrays print through Arrays.toString, so each Reply appears through Reply.toString and a
        // null array appears as null.
        return "DynamicItemBean{" +
                "dynamicid=" + dynamicid +
                ", rpid='" + rpid + '\'' +
                ", portrait='" + portrait + '\'' +
                ", username='" + username + '\'' +
                ", authenticated='" + authenticated + '\'' +
                ", consultant='" + consultant + '\'' +
                ", job='" + job + '\'' +
                ", content='" + content + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", likenum=" + likenum +
                ", likedynamic='" + likedynamic + '\'' +
                ", replynum=" + replynum +
                ", replies=" + Arrays.toString(replies) +
                ", illustrations=" + Arrays.toString(illustrations) +
                ", company='" + company + '\'' +
                ", industry='" + industry + '\'' +
                ", isAnonymous='" + isAnonymous + '\'' +
                ", follow='" + follow + '\'' +
                ", relationship='" + relationship + '\'' +
                '}';
    }

    /**
     * Holds one reply line: its id, its text, the replier's id and name, and the id and name of
     * the user it answers. It is parcelled on its own through writeTypedArray and readTypedArray
     * from the enclosing bean.
     */
    public static class Reply implements Parcelable{

        private String replyid;

        private String replycontent;
        private String replyrpid;
        private String replyusername;
        private String targetrpid;
        private String targetusername;

        @Override
        public String toString() {
            return "Reply{" +
                    "replycontent='" + replycontent + '\'' +
                    ", replyid='" + replyid + '\'' +
                    ", replyrpid='" + replyrpid + '\'' +
                    ", replyusername='" + replyusername + '\'' +
                    ", targetrpid='" + targetrpid + '\'' +
                    ", targetusername='" + targetusername + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is replycontent, replyrpid, replyusername, targetrpid,
            // targetusername, replyid, which is not the declaration order. Reply.CREATOR reads in
            // this same order, so reordering either side shifts every string into the wrong field.
            dest.writeString(replycontent);
            dest.writeString(replyrpid);
            dest.writeString(replyusername);
            dest.writeString(targetrpid);
            dest.writeString(targetusername);
            dest.writeString(replyid);
        }

        /**
         * Reply.CREATOR uses this constructor and then assigns the private fields directly.
         */
        public Reply(){

        }
        public String getReplyid() {
            return replyid;
        }

        public void setReplyid(String replyid) {
            this.replyid = replyid;
        }

        public String getReplycontent() {
            return replycontent;
        }

        public void setReplycontent(String replycontent) {
            this.replycontent = replycontent;
        }

        public String getReplyrpid() {
            return replyrpid;
        }

        public void setReplyrpid(String replyrpid) {
            this.replyrpid = replyrpid;
        }

        public String getReplyusername() {
            return replyusername;
        }

        public void setReplyusername(String replyusername) {
            this.replyusername = replyusername;
        }

        public String getTargetrpid() {
            return targetrpid;
        }

        public void setTargetrpid(String targetrpid) {
            this.targetrpid = targetrpid;
        }

        public String getTargetusername() {
            return targetusername;
        }

        public void setTargetusername(String targetusername) {
            this.targetusername = targetusername;
        }

        /**
         * The outer creator passes this to readTypedArray to rebuild each reply element.
         */
        public static final Parcelable.Creator<Reply> CREATOR = new Creator<Reply>() {
            @Override
            public Reply createFromParcel(Parcel source) {
                Reply replyBean = new Reply();
                replyBean.replycontent = source.readString();
                replyBean.replyrpid = source.readString();
                replyBean.replyusername = source.readString();
                replyBean.targetrpid = source.readString();
                replyBean.targetusername = source.readString();
                replyBean.replyid = source.readString();
                return replyBean;
            }

            @Override
            public Reply[] newArray(int size) {
                // The framework uses this to allocate typed arrays of Reply, and every entry
                // starts as null.
                return new Reply[size];
            }
        };
    }


    /**
     * Reads in exactly the writeToParcel order. Parcel values carry no names, so one missed or
     * extra read here misaligns every later field.
     */
    public static final Creator<DynamicItemBean> CREATOR = new Creator<DynamicItemBean>() {
        @Override
        public DynamicItemBean createFromParcel(Parcel in) {
            DynamicItemBean dyna = new DynamicItemBean();
            dyna.dynamicid = in.readInt();
            dyna.rpid = in.readString();
            dyna.portrait = in.readString();
            dyna.username = in.readString();
            dyna.authenticated = in.readString();
            dyna.consultant = in.readString();
            dyna.job = in.readString();
            dyna.content = in.readString();
            dyna.contents = in.readString();
            dyna.date = in.readString();
            dyna.time = in.readString();
            dyna.likenum = in.readInt();
            dyna.likedynamic = in.readString();
            dyna.replynum = in.readInt();
            dyna.follow = in.readString();
            dyna.relationship = in.readString();
            dyna.company = in.readString();
            dyna.industry = in.readString();
            dyna.isAnonymous = in.readString();

            // A count of 0, or any count not above 0, leaves illustrations null.
            int illosNumber = in.readInt();
            LogUtils.e("-------------------------"+illosNumber);
            if(illosNumber>0) {
                dyna.illustrations = new String[illosNumber];
                // readStringArray reads the stored length and fills the array only when that
                // length equals illosNumber. When the two counts differ it throws, and that
                // exception is not caught here.
                in.readStringArray(dyna.illustrations);
            }
            try{
                // Unlike the illustration read, this read and the array fill sit inside the try. A
                // failure here returns a bean with every earlier field already set.
                int replyNumber = in.readInt();

                if(replyNumber>0) {
                    dyna.replies = new Reply[replyNumber];
                    // If readTypedArray throws, the array allocated just above stays assigned,
                    // with null in each slot it did not fill.
                    in.readTypedArray(dyna.replies, Reply.CREATOR);
                }
            }catch (Exception e){
                // replies are left unset when they cannot be read
            }


            return dyna;
        }

        @Override
        public DynamicItemBean[] newArray(int size) {
            // Allocates an array of the requested size for the framework, with every entry null.
            return new DynamicItemBean[size];
        }
    };
}
