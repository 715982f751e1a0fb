/*
 * Carries the logged-in user's profile as JSON-bound fields plus client-only state. fastjson binds
 * properties by getter and setter names, so the accessor names fix the keys, spelled exactly as
 * here (for example allowdynmiac), and renaming one changes the key it binds. image is excluded
 * from both serialization and deserialization by @JSONField, so the Bitmap never enters or leaves
 * JSON. The rpid read from this bean through GlobalParams.me is sent with the post requests.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The logged-in user (GlobalParams.me), parsed from data.list of the login reply. phone and
 * password (the md5 digest the login sends, which the settings keep) are set by the client; image
 * is the decoded portrait, kept in memory only.
 * authenticated and consultant: 1 = under review, 2 = yes.
 */
public class MyInfoBean {

    private String rpid;
    private String username;
    private String portrait;
    private String job;
    private String city;
    private String industry;
    private String company;
    private String location;
    private String sex;
    private String signature;
    private String tags;
    /**
     * A field missing from the reply keeps Java's default: 0 for the ints and false for the
     * booleans.
     */
    private int rpvalue;
    private int starnum;
    /**
     * An int, so 0 (the unset default) falls outside both listed states.
     */
    private int authenticated;
    private int consultant;
    private String token;
    private boolean allowdynmiac;
    private boolean allowmessage;
    private String phone;
    private String password;

    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getRpvalue() {
        return rpvalue;
    }

    public void setRpvalue(int rpvalue) {
        this.rpvalue = rpvalue;
    }

    public int getStarnum() {
        return starnum;
    }

    public void setStarnum(int starnum) {
        this.starnum = starnum;
    }

    public int getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(int authenticated) {
        this.authenticated = authenticated;
    }

    public int getConsultant() {
        return consultant;
    }

    public void setConsultant(int consultant) {
        this.consultant = consultant;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAllowdynmiac() {
        return allowdynmiac;
    }

    public void setAllowdynmiac(boolean allowdynmiac) {
        this.allowdynmiac = allowdynmiac;
    }

    public boolean isAllowmessage() {
        return allowmessage;
    }

    public void setAllowmessage(boolean allowmessage) {
        this.allowmessage = allowmessage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The exclusion is on the field and both accessors, because fastjson also reads annotations on
     * getters and setters.
     */
    @JSONField(serialize = false, deserialize = false)
    private Bitmap image;

    @JSONField(serialize = false, deserialize = false)
    public Bitmap getImage() {
        return image;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // Leaves out token, password and image.
        return "MyInfoBean{rpid=" + rpid + ", username=" + username + ", portrait=" + portrait
                + ", job=" + job + ", city=" + city + ", industry=" + industry + ", company=" + company
                + ", location=" + location + ", sex=" + sex + ", signature=" + signature + ", tags=" + tags
                + ", rpvalue=" + rpvalue + ", starnum=" + starnum + ", authenticated=" + authenticated
                + ", consultant=" + consultant + ", allowdynmiac=" + allowdynmiac
                + ", allowmessage=" + allowmessage + ", phone=" + phone + "}";
    }
}
