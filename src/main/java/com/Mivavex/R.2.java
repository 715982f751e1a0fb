package com.Mivavex;

/** Generated resource identifiers for string, raw and mipmap resources. */
public final class R {
  public static final class string {
      public static final int label_load_more=0x7f0700aa;

      public static final int label_location=0x7f0700ab;

      public static final int label_login=0x7f0700ac;

      public static final int label_male=0x7f0700ad;

      public static final int label_manage=0x7f0700ae;

      public static final int label_me=0x7f0700af;

      public static final int label_month=0x7f0700b0;

      public static final int label_more=0x7f0700b1;

      public static final int label_msg=0x7f0700b2;

      public static final int label_my_clients=0x7f0700b3;

      public static final int label_my_colleagues=0x7f0700b4;

      public static final int label_my_comment=0x7f0700b5;

      public static final int label_my_consultants=0x7f0700b6;

      public static final int label_my_dynamic=0x7f0700b7;

      public static final int label_my_follow=0x7f0700b8;

      public static final int label_my_reply=0x7f0700b9;

      public static final int label_name=0x7f0700ba;

      public static final int label_need_verify=0x7f0700bb;

      public static final int label_new_group=0x7f0700bc;

      public static final int label_new_relation=0x7f0700bd;

      public static final int label_next=0x7f0700be;

      public static final int label_no_comment=0x7f0700bf;

      public static final int label_no_more=0x7f0700c0;

      public static final int label_no_res=0x7f0700c1;

      public static final int label_ok=0x7f0700c2;

      public static final int label_phone=0x7f0700c3;

      public static final int label_phone_tip=0x7f0700c4;

      public static final int label_photo_tip=0x7f0700c5;

      public static final int label_pic=0x7f0700c6;

      public static final int label_piece=0x7f0700c7;

      public static final int label_mivavex=0x7f0700c8;

      public static final int label_please_rate=0x7f0700c9;

      public static final int label_please_write_comment=0x7f0700ca;

      public static final int label_plzcompleteinfo=0x7f0700cb;

      public static final int label_popup_delete_tip=0x7f0700cc;

      public static final int label_post=0x7f0700cd;

      public static final int label_post_dynamic=0x7f0700ce;

      public static final int label_post_history=0x7f0700cf;

      public static final int label_post_need=0x7f0700d0;

      public static final int label_post_need_category=0x7f0700d1;

      public static final int label_post_need_description=0x7f0700d2;

      public static final int label_post_need_location=0x7f0700d3;

      public static final int label_post_need_tip=0x7f0700d4;

      public static final int label_post_need_title=0x7f0700d5;

      public static final int label_post_need_title_tip=0x7f0700d6;

      public static final int label_preferences=0x7f0700d7;

      public static final int label_private=0x7f0700d8;

      public static final int label_private_tip=0x7f0700d9;

      public static final int label_progress=0x7f0700da;

      public static final int label_public=0x7f0700db;

      public static final int label_public_tip=0x7f0700dc;

      public static final int label_qualification=0x7f0700dd;

      public static final int label_qualification_tip=0x7f0700de;

      public static final int label_relation=0x7f0700df;

      public static final int label_relation_category=0x7f0700e0;

      public static final int label_relation_list=0x7f0700e1;

      public static final int label_relation_num=0x7f0700e2;

      public static final int label_remind_who_to_see=0x7f0700e3;

      public static final int label_ren=0x7f0700e4;

      public static final int label_renpin_tip=0x7f0700e5;

      public static final int label_reply=0x7f0700e6;

      public static final int label_report=0x7f0700e7;

      public static final int label_report_ad=0x7f0700e8;

      public static final int label_report_irrigation=0x7f0700e9;

      public static final int label_report_porn=0x7f0700ea;

      public static final int label_report_reaction=0x7f0700eb;

      public static final int label_report_type=0x7f0700ec;

      public static final int label_right_arrow=0x7f0700ed;

      public static final int label_rise_rpvalue=0x7f0700ee;

      public static final int label_rp=0x7f0700ef;

      public static final int label_rp_good=0x7f0700f0;

      public static final int label_rp_high=0x7f0700f1;

      public static final int label_rp_low=0x7f0700f2;

      public static final int label_rp_normal=0x7f0700f3;

      public static final int label_rpid=0x7f0700f4;

      public static final int label_rpvalue=0x7f0700f5;

      public static final int label_search=0x7f0700f6;

      public static final int label_search_res_1=0x7f0700f7;

      public static final int label_search_res_2=0x7f0700f8;

      public static final int label_selected=0x7f0700f9;

      public static final int label_send_verify=0x7f0700fa;

      public static final int label_set_role=0x7f0700fb;

      public static final int label_setting=0x7f0700fc;

      public static final int label_sex=0x7f0700fd;

      public static final int label_share=0x7f0700fe;

      public static final int label_share_to=0x7f0700ff;

      public static final int label_show_all=0x7f070100;

      public static final int label_sign_code_tip_1=0x7f070101;

      public static final int label_sign_code_tip_2=0x7f070102;

      public static final int label_sign_info_tip=0x7f070103;

      public static final int label_sign_phone_tip_1=0x7f070104;

      public static final int label_sign_phone_tip_2=0x7f070105;

      public static final int label_sign_pwd_tip_len=0x7f070106;

      public static final int label_sign_pwd_tip_same=0x7f070107;

      public static final int label_sign_tip=0x7f070108;

      public static final int label_sign_up=0x7f070109;

      public static final int label_signature=0x7f07010a;

      public static final int label_slogon=0x7f07010b;

      public static final int label_staytuned=0x7f07010c;

      public static final int label_submit=0x7f07010d;

      public static final int label_ta_comment=0x7f07010e;

      public static final int label_ta_consultants=0x7f07010f;

      public static final int label_ta_dynamic=0x7f070110;

      public static final int label_tags=0x7f070111;

      public static final int label_take_a_photo=0x7f070112;

      public static final int label_under_check=0x7f070113;

      public static final int label_unregistered=0x7f070114;

      public static final int label_upgrade_tip=0x7f070115;

      public static final int label_upgraded=0x7f070116;

      public static final int label_upgraded_tip=0x7f070117;

      public static final int label_urhis=0x7f070118;

      public static final int label_urnotauth=0x7f070119;

      public static final int label_user_posting=0x7f07011a;

      public static final int label_who_can_see=0x7f07011b;

      public static final int label_word=0x7f07011c;

      public static final int monday=0x7f07011d;

      public static final int month=0x7f07011e;

      public static final int morning=0x7f07011f;

      public static final int night=0x7f070120;

      public static final int num_0=0x7f070121;

      public static final int num_10=0x7f070122;

      public static final int num_100=0x7f070123;

      public static final int num_100001=0x7f070124;

      public static final int num_110=0x7f070125;

      public static final int num_120=0x7f070126;

      public static final int num_200=0x7f070127;

      public static final int num_32=0x7f070128;

      public static final int num_40=0x7f070129;

      public static final int num_44=0x7f07012a;

      public static final int num_5=0x7f07012b;

      public static final int num_666=0x7f07012c;

      public static final int pm=0x7f07012d;

      public static final int pull_to_refresh_from_bottom_pull_label=0x7f070003;

      public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f070004;

      public static final int pull_to_refresh_from_bottom_release_label=0x7f070005;

      public static final int pull_to_refresh_pull_label=0x7f070000;

      public static final int pull_to_refresh_refreshing_label=0x7f070001;

      public static final int pull_to_refresh_release_label=0x7f070002;

      public static final int record_voice_permission_denied=0x7f07012e;

      public static final int request_add_friends_time_day=0x7f07012f;

      public static final int request_add_friends_time_h=0x7f070130;

      public static final int request_add_friends_time_m=0x7f070131;

      public static final int request_add_friends_time_month=0x7f070132;

      public static final int request_add_friends_time_s=0x7f070133;

      public static final int request_add_friends_time_year=0x7f070134;

      public static final int resend_commit=0x7f070135;

      public static final int resend_message_hint=0x7f070136;

      public static final int saturday=0x7f070137;

      public static final int sdk_87x_871104=0x7f070138;

      public static final int sdk_87x_871201=0x7f070139;

      public static final int sdk_87x_871303=0x7f07013a;

      public static final int sdk_87x_871304=0x7f07013b;

      public static final int sdk_87x_871305=0x7f07013c;

      public static final int sdk_87x_871309=0x7f07013d;

      public static final int sdk_87x_871310=0x7f07013e;

      public static final int sdk_87x_871311=0x7f07013f;

      public static final int sdk_87x_871312=0x7f070140;

      public static final int sdk_87x_871403=0x7f070141;

      public static final int sdk_87x_871404=0x7f070142;

      public static final int sdk_87x_871501=0x7f070143;

      public static final int sdk_87x_871502=0x7f070144;

      public static final int sdk_87x_871503=0x7f070145;

      public static final int sdk_87x_871504=0x7f070146;

      public static final int sdk_87x_871505=0x7f070147;

      public static final int sdk_87x_871506=0x7f070148;

      public static final int sdk_http_898005=0x7f070149;

      public static final int sdk_http_898006=0x7f07014a;

      public static final int sdk_http_898008=0x7f07014b;

      public static final int sdk_http_898009=0x7f07014c;

      public static final int sdk_http_898010=0x7f07014d;

      public static final int sdk_http_898030=0x7f07014e;

      public static final int sdk_http_899001=0x7f07014f;

      public static final int sdk_http_899006=0x7f070150;

      public static final int searching_user=0x7f070151;

      public static final int second=0x7f070152;

      public static final int server_800002=0x7f070153;

      public static final int server_800003=0x7f070154;

      public static final int server_800004=0x7f070155;

      public static final int server_800005=0x7f070156;

      public static final int server_800006=0x7f070157;

      public static final int server_800012=0x7f070158;

      public static final int server_800013=0x7f070159;

      public static final int server_801003=0x7f07015a;

      public static final int server_801004=0x7f07015b;

      public static final int server_802001=0x7f07015c;

      public static final int server_803001=0x7f07015d;

      public static final int server_803002=0x7f07015e;

      public static final int server_803003=0x7f07015f;

      public static final int server_803004=0x7f070160;

      public static final int server_803005=0x7f070161;

      public static final int server_803008=0x7f070162;

      public static final int server_803010=0x7f070163;

      public static final int server_808003=0x7f070164;

      public static final int server_808004=0x7f070165;

      public static final int server_810003=0x7f070166;

      public static final int server_810005=0x7f070167;

      public static final int server_810007=0x7f070168;

      public static final int server_810008=0x7f070169;

      public static final int server_810009=0x7f07016a;

      public static final int server_811003=0x7f07016b;

      public static final int server_812002=0x7f07016c;

      public static final int server_818001=0x7f07016d;

      public static final int server_818002=0x7f07016e;

      public static final int server_818003=0x7f07016f;

      public static final int server_818004=0x7f070170;

      public static final int ssdk_alipay=0x7f070171;

      public static final int ssdk_alipay_client_inavailable=0x7f070172;

      public static final int ssdk_baidutieba=0x7f070173;

      public static final int ssdk_baidutieba_client_inavailable=0x7f070174;

      public static final int ssdk_bluetooth=0x7f070175;

      public static final int ssdk_douban=0x7f070176;

      public static final int ssdk_dropbox=0x7f070177;

      public static final int ssdk_email=0x7f070178;

      public static final int ssdk_evernote=0x7f070179;

      public static final int ssdk_facebook=0x7f07017a;

      public static final int ssdk_facebookmessenger=0x7f07017b;

      public static final int ssdk_facebookmessenger_client_inavailable=0x7f07017c;

      public static final int ssdk_flickr=0x7f07017d;

      public static final int ssdk_foursquare=0x7f07017e;

      public static final int ssdk_google_plus_client_inavailable=0x7f07017f;

      public static final int ssdk_googleplus=0x7f070180;

      public static final int ssdk_instagram=0x7f070181;

      public static final int ssdk_instagram_client_inavailable=0x7f070182;

      public static final int ssdk_instapager_email_or_password_incorrect=0x7f070183;

      public static final int ssdk_instapager_login_html=0x7f070184;

      public static final int ssdk_instapaper=0x7f070185;

      public static final int ssdk_instapaper_email=0x7f070186;

      public static final int ssdk_instapaper_login=0x7f070187;

      public static final int ssdk_instapaper_logining=0x7f070188;

      public static final int ssdk_instapaper_pwd=0x7f070189;

      public static final int ssdk_kaixin=0x7f07018a;

      public static final int ssdk_kakaostory=0x7f07018b;

      public static final int ssdk_kakaostory_client_inavailable=0x7f07018c;

      public static final int ssdk_kakaotalk=0x7f07018d;

      public static final int ssdk_kakaotalk_client_inavailable=0x7f07018e;

      public static final int ssdk_laiwang=0x7f07018f;

      public static final int ssdk_laiwang_client_inavailable=0x7f070190;

      public static final int ssdk_laiwangmoments=0x7f070191;

      public static final int ssdk_line=0x7f070192;

      public static final int ssdk_line_client_inavailable=0x7f070193;

      public static final int ssdk_linkedin=0x7f070194;

      public static final int ssdk_mingdao=0x7f070195;

      public static final int ssdk_mingdao_share_content=0x7f070196;

      public static final int ssdk_neteasemicroblog=0x7f070197;

      public static final int ssdk_oks_cancel=0x7f070198;

      public static final int ssdk_oks_confirm=0x7f070199;

      public static final int ssdk_oks_contacts=0x7f07019a;

      public static final int ssdk_oks_multi_share=0x7f07019b;

      public static final int ssdk_oks_pull_to_refresh=0x7f07019c;

      public static final int ssdk_oks_refreshing=0x7f07019d;

      public static final int ssdk_oks_release_to_refresh=0x7f07019e;

      public static final int ssdk_oks_share=0x7f07019f;

      public static final int ssdk_oks_share_canceled=0x7f0701a0;

      public static final int ssdk_oks_share_completed=0x7f0701a1;

      public static final int ssdk_oks_share_failed=0x7f0701a2;

      public static final int ssdk_oks_sharing=0x7f0701a3;

      public static final int ssdk_pinterest=0x7f0701a4;

      public static final int ssdk_pinterest_client_inavailable=0x7f0701a5;

      public static final int ssdk_pocket=0x7f0701a6;

      public static final int ssdk_qq=0x7f0701a7;

      public static final int ssdk_qq_client_inavailable=0x7f0701a8;

      public static final int ssdk_qzone=0x7f0701a9;

      public static final int ssdk_renren=0x7f0701aa;

      public static final int ssdk_share_to_baidutieba=0x7f0701ab;

      public static final int ssdk_share_to_mingdao=0x7f0701ac;

      public static final int ssdk_share_to_qq=0x7f0701ad;

      public static final int ssdk_share_to_qzone=0x7f0701ae;

      public static final int ssdk_share_to_qzone_default=0x7f0701af;

      public static final int ssdk_shortmessage=0x7f0701b0;

      public static final int ssdk_sinaweibo=0x7f0701b1;

      public static final int ssdk_sohumicroblog=0x7f0701b2;

      public static final int ssdk_sohusuishenkan=0x7f0701b3;

      public static final int ssdk_tencentweibo=0x7f0701b4;

      public static final int ssdk_tumblr=0x7f0701b5;

      public static final int ssdk_twitter=0x7f0701b6;

      public static final int ssdk_use_login_button=0x7f0701b7;

      public static final int ssdk_vkontakte=0x7f0701b8;

      public static final int ssdk_website=0x7f0701b9;

      public static final int ssdk_wechat=0x7f0701ba;

      public static final int ssdk_wechat_client_inavailable=0x7f0701bb;

      public static final int ssdk_wechatfavorite=0x7f0701bc;

      public static final int ssdk_wechatmoments=0x7f0701bd;

      public static final int ssdk_weibo_oauth_regiseter=0x7f0701be;

      public static final int ssdk_weibo_upload_content=0x7f0701bf;

      public static final int ssdk_whatsapp=0x7f0701c0;

      public static final int ssdk_whatsapp_client_inavailable=0x7f0701c1;

      public static final int ssdk_yixin=0x7f0701c2;

      public static final int ssdk_yixin_client_inavailable=0x7f0701c3;

      public static final int ssdk_yixinmoments=0x7f0701c4;

      public static final int ssdk_youdao=0x7f0701c5;

      public static final int sunday=0x7f0701c6;

      public static final int tb_munion_tip_download_prefix=0x7f0701c7;

      public static final int thursday=0x7f0701c8;

      public static final int tuesday=0x7f0701c9;

      public static final int txt_about_us=0x7f0701ca;

      public static final int txt_add_follow=0x7f0701cb;

      public static final int txt_add_relation=0x7f0701cc;

      public static final int txt_agreement=0x7f0701cd;

      public static final int txt_article_1=0x7f0701ce;

      public static final int txt_article_2=0x7f0701cf;

      public static final int txt_article_3=0x7f0701d0;

      public static final int txt_article_4=0x7f0701d1;

      public static final int txt_article_title=0x7f0701d2;

      public static final int txt_backeted_number=0x7f0701d3;

      public static final int txt_city=0x7f0701d4;

      public static final int txt_comment_content=0x7f0701d5;

      public static final int txt_comment_date=0x7f0701d6;

      public static final int txt_comment_time=0x7f0701d7;

      public static final int txt_company=0x7f0701d8;

      public static final int txt_date=0x7f0701d9;

      public static final int txt_example_msg=0x7f0701da;

      public static final int txt_get_code=0x7f0701db;

      public static final int txt_has_accepted=0x7f0701dc;

      public static final int txt_has_ignored=0x7f0701dd;

      public static final int txt_have_sent=0x7f0701de;

      public static final int txt_hire=0x7f0701df;

      public static final int txt_industry=0x7f0701e0;

      public static final int txt_job=0x7f0701e1;

      public static final int txt_location=0x7f0701e2;

      public static final int txt_my_reply=0x7f0701e3;

      public static final int txt_name=0x7f0701e4;

      public static final int txt_name_my=0x7f0701e5;

      public static final int txt_need_content=0x7f0701e6;

      public static final int txt_need_title=0x7f0701e7;

      public static final int txt_new_msg=0x7f0701e8;

      public static final int txt_phone=0x7f0701e9;

      public static final int txt_public=0x7f0701ea;

      public static final int txt_rate_clue=0x7f0701eb;

      public static final int txt_recent_activities=0x7f0701ec;

      public static final int txt_reply_content=0x7f0701ed;

      public static final int txt_reply_name=0x7f0701ee;

      public static final int txt_role_client=0x7f0701ef;

      public static final int txt_role_colleague=0x7f0701f0;

      public static final int txt_role_consultant=0x7f0701f1;

      public static final int txt_role_friend=0x7f0701f2;

      public static final int txt_rp_evaluation=0x7f0701f3;

      public static final int txt_send_message=0x7f0701f4;

      public static final int txt_sex=0x7f0701f5;

      public static final int txt_signature=0x7f0701f6;

      public static final int txt_time=0x7f0701f7;

      public static final int txt_timestamp=0x7f0701f8;

      public static final int txt_title=0x7f0701f9;

      public static final int txt_whoiswhose=0x7f0701fa;

      public static final int type_picture=0x7f0701fb;

      public static final int umeng_common_action_cancel=0x7f070020;

      public static final int umeng_common_action_continue=0x7f070021;

      public static final int umeng_common_action_info_exist=0x7f070022;

      public static final int umeng_common_action_pause=0x7f070023;

      public static final int umeng_common_download_failed=0x7f070024;

      public static final int umeng_common_download_finish=0x7f070025;

      public static final int umeng_common_download_notification_prefix=0x7f070026;

      public static final int umeng_common_icon=0x7f0701fc;

      public static final int umeng_common_info_interrupt=0x7f070027;

      public static final int umeng_common_network_break_alert=0x7f070028;

      public static final int umeng_common_patch_finish=0x7f070029;

      public static final int umeng_common_pause_notification_prefix=0x7f07002a;

      public static final int umeng_common_silent_download_finish=0x7f07002b;

      public static final int umeng_common_start_download_notification=0x7f07002c;

      public static final int umeng_common_start_patch_notification=0x7f07002d;

      public static final int user_already_exist_toast=0x7f0701fd;

      public static final int username_not_null_toast=0x7f0701fe;

      public static final int wednesday=0x7f0701ff;

      public static final int week=0x7f070200;

      public static final int year=0x7f070201;

      public static final int yesterday=0x7f070202;
  }
  public static final class raw {
      public static final int city_list=0x7f060000;

      public static final int consultants=0x7f060001;

      public static final int home_around_data=0x7f060002;

      public static final int home_dynamic_data=0x7f060003;

      public static final int industry_list=0x7f060004;

      public static final int msg_data=0x7f060005;

      public static final int my_comment_data=0x7f060006;

      public static final int my_dynamic_data=0x7f060007;

      public static final int relation_my_data=0x7f060008;

      public static final int ta_comment_data=0x7f060009;

      public static final int ta_comment_huangxiaoming=0x7f06000a;

      public static final int ta_comment_lidongtian=0x7f06000b;

      public static final int ta_comment_likaifu=0x7f06000c;

      public static final int ta_comment_liyanhong=0x7f06000d;

      public static final int ta_comment_zhaowei=0x7f06000e;

      public static final int ta_dynamic_data=0x7f06000f;

      public static final int testjson=0x7f060010;

      public static final int txt_aboutus=0x7f060011;

      public static final int txt_agreement=0x7f060012;

      public static final int txt_rise=0x7f060013;

      public static final int users=0x7f060014;
  }
  public static final class mipmap {
      public static final int ic_launcher=0x7f030000;

      public static final int logo=0x7f030001;
  }
}
