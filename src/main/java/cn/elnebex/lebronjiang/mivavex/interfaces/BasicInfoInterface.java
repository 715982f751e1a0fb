package cn.elnebex.lebronjiang.mivavex.interfaces;

/**
 * @interface 简单信息接口
 */
public interface BasicInfoInterface {
    /**
     * 用户名
     *
     * @return
     */
    String getUsername();

    /**
     * 头像
     *
     * @return
     */
    String getPortrait();

    /**
     * 行业
     *
     * @return
     */
    String getIndustry();

    /**
     * 城市
     *
     * @return
     */
    String getCity();

    /**
     * 职务
     *
     * @return
     */
    String getJob();

    /**
     * 合作顾问
     *
     * @return
     */
    String isConsultant();

    /**
     * rpid
     *
     * @return
     */
    String getRpid();

    /**
     * rp value
     *
     * @return
     */
    int getRpvalue();
}
