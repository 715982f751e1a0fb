/*
 * Holds one followed user's profile as plain fields behind getters and setters, with no checks or
 * conversions, so each getter returns exactly what its setter last stored and fields never set
 * stay at Java defaults: null for the strings, 0 for rpvalue and false for consultant.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

/**
 * A user I follow (follow array of msget.base.relation.follow).
 */
public class RelationFollowBean {

    private String rpid;
    private String username;
    private String portrait;
    private String job;
    private String city;
    private String industry;
    /**
     * Reads 0 when never set, which a reader cannot tell apart from a stored value of 0.
     */
    private int rpvalue;
    /**
     * A missing flag reads as false, not as unknown.
     */
    private boolean consultant;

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

    public int getRpvalue() {
        return rpvalue;
    }

    public void setRpvalue(int rpvalue) {
        this.rpvalue = rpvalue;
    }

    public boolean isConsultant() {
        return consultant;
    }

    public void setConsultant(boolean consultant) {
        this.consultant = consultant;
    }

}
