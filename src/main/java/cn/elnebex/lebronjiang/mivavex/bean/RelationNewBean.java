/*
 * Holds one incoming request as plain fields with no logic; getters return what setters last
 * stored, and unset fields keep Java defaults.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

/**
 * A relation request to me (new array of msget.base.relation.new); type 0 = relation, else hire.
 */
public class RelationNewBean {

    private String rpid;
    private String username;
    private String portrait;
    private String job;
    private boolean consultant;
    /**
     * May be null when no text was set; nothing here substitutes an empty string.
     */
    private String content;
    /**
     * If never set, type stays 0, so an incomplete bean reads as a relation request rather than a
     * hire request.
     */
    private int type;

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

    public boolean isConsultant() {
        return consultant;
    }

    public void setConsultant(boolean consultant) {
        this.consultant = consultant;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
