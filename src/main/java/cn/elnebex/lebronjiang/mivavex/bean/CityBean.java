/*
 * Plain holder of a city's name and its pinyin, filled through setters and read through getters.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

/**
 * A city of the city list (raw city_list).
 */
public class CityBean {

    private String name;
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

}
