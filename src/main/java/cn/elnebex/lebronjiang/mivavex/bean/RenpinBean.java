/*
 * Stores a set of integer scores and percentages plus one time string, with a getter and a setter
 * per field and no logic between them.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

public class RenpinBean {

    /**
     * None of the int fields are range-checked, so a percentage can hold values outside 0 to 100.
     * Each int defaults to 0 until it is set.
     */
    private int percent;
    /**
     * rpvalue, lastrpvalue and rpincrease are set independently, and nothing here keeps rpincrease
     * equal to rpvalue minus lastrpvalue. For example, setting rpvalue to 80 leaves rpincrease at
     * whatever it already held.
     */
    private int lastrpvalue;
    private int rpincrease;
    /**
     * This is the only non-int field. It is kept as text, stays null until set, and is never
     * parsed here.
     */
    private String evaluatedtime;
    /**
     * Six position-named percentages are stored side by side, and each is read and written on its
     * own.
     */
    private int bottompercent;
    private int leftbottompercent;
    private int lefttoppercent;
    private int rightbottompercent;
    private int righttoppercent;
    private int toppercent;
    private int rpvalue;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getLastrpvalue() {
        return lastrpvalue;
    }

    public void setLastrpvalue(int lastrpvalue) {
        this.lastrpvalue = lastrpvalue;
    }

    public int getRpincrease() {
        return rpincrease;
    }

    public void setRpincrease(int rpincrease) {
        this.rpincrease = rpincrease;
    }

    public int getBottompercent() {
        return bottompercent;
    }

    public void setBottompercent(int bottompercent) {
        this.bottompercent = bottompercent;
    }

    public int getLeftbottompercent() {
        return leftbottompercent;
    }

    public void setLeftbottompercent(int leftbottompercent) {
        this.leftbottompercent = leftbottompercent;
    }

    public int getLefttoppercent() {
        return lefttoppercent;
    }

    public void setLefttoppercent(int lefttoppercent) {
        this.lefttoppercent = lefttoppercent;
    }

    public int getRightbottompercent() {
        return rightbottompercent;
    }

    public void setRightbottompercent(int rightbottompercent) {
        this.rightbottompercent = rightbottompercent;
    }

    public int getRighttoppercent() {
        return righttoppercent;
    }

    public void setRighttoppercent(int righttoppercent) {
        this.righttoppercent = righttoppercent;
    }

    public int getToppercent() {
        return toppercent;
    }

    public void setToppercent(int toppercent) {
        this.toppercent = toppercent;
    }

    public String getEvaluatedtime() {
        return evaluatedtime;
    }

    public void setEvaluatedtime(String evaluatedtime) {
        this.evaluatedtime = evaluatedtime;
    }

    public int getRpvalue() {
        return rpvalue;
    }

    public void setRpvalue(int rpvalue) {
        this.rpvalue = rpvalue;
    }
}
