/*
 * Plain holder for one person in the relation lists; getters return what setters last stored and
 * unset fields keep Java defaults, null strings and false.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

/**
 * A consultant, client or colleague (consultants/clients/colleagues arrays of the relation lists).
 */
public class UserBean {

    private String rpid;
    /**
     * Named name, whereas the relation beans call their field username.
     */
    private String name;
    private String portrait;
    private boolean consultant;

    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public boolean isConsultant() {
        return consultant;
    }

    public void setConsultant(boolean consultant) {
        this.consultant = consultant;
    }

}
