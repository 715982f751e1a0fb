/*
 * Process-wide static store for the logged-in user (me), cached relation, group and user lists,
 * lookup data and a default portrait. Other code treats a null me as logged out, and CommonMethods
 * scans groups directly. clear resets the session: me becomes null and each of seven lists is
 * emptied and nulled, while industries, cities, start_flag and default_portrait keep their values.
 */
package cn.elnebex.lebronjiang.mivavex.global;

import android.graphics.Bitmap;

import cn.elnebex.lebronjiang.mivavex.bean.CityBean;
import cn.elnebex.lebronjiang.mivavex.bean.IndustryBean;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationFollowBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationGroupBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationNewBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserBean;

import java.util.List;

public class GlobalParams {
	public static MyInfoBean me;

	public static List<RelationListBean> relations;

	public static List<RelationGroupBean> groups;

	public static List<RelationFollowBean> follows;

	public static List<RelationNewBean> news;

	public static List<UserBean> consultants;

	public static List<IndustryBean> industries;

	public static List<CityBean> cities;

	public static List<UserBean> clients;

	public static List<UserBean> colleagues;

	public static boolean start_flag;

	public static Bitmap default_portrait;

	public static void clear(){
		me = null;
		if (relations != null) {
			// Emptying the list before nulling the field also empties it for any code still
			// holding a reference to it.
			relations.clear();
			relations = null;
		}
		if (groups != null) {
			groups.clear();
			groups = null;
		}
		if (follows != null) {
			follows.clear();
			follows = null;
		}
		if (news != null) {
			news.clear();
			news = null;
		}
		if (consultants != null){
			consultants.clear();
			consultants = null;
		}
		if (clients != null) {
			clients.clear();
			clients = null;
		}
		if (colleagues != null) {
			colleagues.clear();
			colleagues = null;
		}
	}

}
