/*
 * Holds one phone contact's server lookup result plus the name the client adds from the address
 * book. It implements BasicInfoInterface so shared code can read rpid, name, portrait, job, city,
 * industry, rpvalue and the consultant flag without knowing this type. The remaining fields belong
 * only to contact matching.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import cn.elnebex.lebronjiang.mivavex.interfaces.BasicInfoInterface;

/**
 * A phone contact looked up on the server (result array of msget.user.searchbyphone). exist and
 * consultant are "true"/"false"; relation 0 = already related; contactname is the address-book
 * name, set by the client.
 */
public class ContactBeanTwo implements BasicInfoInterface {

    private String phone;
    /**
     * Kept as text, so it is tested by string comparison rather than as a boolean.
     */
    private String exist;
    private String consultant;
    /**
     * An int field left unset stays 0, which reads the same as already related.
     */
    private int relation;
    private String rpid;
    private String username;
    private String portrait;
    private String job;
    private String city;
    private String industry;
    private int rpvalue;
    /**
     * Not part of the server reply; it stays null until the client sets it.
     */
    private String contactname;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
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
    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    @Override
    public int getRpvalue() {
        return rpvalue;
    }

    public void setRpvalue(int rpvalue) {
        this.rpvalue = rpvalue;
    }

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    /**
     * Returns the same "true"/"false" string as getConsultant, to match the interface's String
     * return type.
     */
    @Override
    public String isConsultant() {
        return consultant;
    }

    @Override
    public String toString() {
        // Lists only the matching fields; portrait, job, city, industry and rpvalue are left out.
        return "ContactBeanTwo{phone=" + phone + ", contactname=" + contactname + ", exist=" + exist
                + ", relation=" + relation + ", rpid=" + rpid + ", username=" + username
                + ", consultant=" + consultant + "}";
    }
}
