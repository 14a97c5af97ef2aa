package com.elrotec.android.bell365hybrid;

public final class R {
    public static final class anim {
        public static final int animation_lodingprogress=0x7f040000;
        public static final int push_left_in=0x7f040001;
        public static final int push_left_out=0x7f040002;
        public static final int push_right_in=0x7f040003;
        public static final int push_right_out=0x7f040004;
    }
    public static final class array {
        /** Setting List 설정
 */
        public static final int array_setting_type=0x7f090000;
    }
    public static final class attr {

    }
    public static final class drawable {
        public static final int album_bg=0x7f020000;
        public static final int album_big_bg=0x7f020001;
        public static final int album_line=0x7f020002;
        public static final int bell365_progressbar=0x7f020003;
        public static final int bell_setup_text=0x7f020004;
        public static final int bg=0x7f020005;
        public static final int bg_line=0x7f020006;
        public static final int bg_nine=0x7f020007;
        public static final int bottom_bg=0x7f020008;
        public static final int bottom_bg1=0x7f020009;
        public static final int bottom_bg2=0x7f02000a;
        public static final int bottom_bg3=0x7f02000b;
        public static final int bottom_bg_on=0x7f02000c;
        public static final int bottom_menu1_off=0x7f02000d;
        public static final int bottom_menu1_on=0x7f02000e;
        public static final int bottom_menu2_off=0x7f02000f;
        public static final int bottom_menu2_on=0x7f020010;
        public static final int bottom_menu3_off=0x7f020011;
        public static final int bottom_menu3_on=0x7f020012;
        public static final int bottom_menu4_off=0x7f020013;
        public static final int bottom_menu4_on=0x7f020014;
        public static final int bottom_menu5_n_off=0x7f020015;
        public static final int bottom_menu5_n_on=0x7f020016;
        public static final int bottom_menu5_off=0x7f020017;
        public static final int bottom_menu5_on=0x7f020018;
        public static final int box_line=0x7f020019;
        public static final int btn_back=0x7f02001a;
        public static final int btn_before_off=0x7f02001b;
        public static final int btn_before_on=0x7f02001c;
        public static final int btn_bell_inactive=0x7f02001d;
        public static final int btn_bell_off=0x7f02001e;
        public static final int btn_bell_on=0x7f02001f;
        public static final int btn_close=0x7f020020;
        public static final int btn_close_down=0x7f020021;
        public static final int btn_close_off=0x7f020022;
        public static final int btn_close_on=0x7f020023;
        public static final int btn_close_up=0x7f020024;
        public static final int btn_colorring_inactive=0x7f020025;
        public static final int btn_colorring_off=0x7f020026;
        public static final int btn_colorring_on=0x7f020027;
        public static final int btn_download=0x7f020028;
        public static final int btn_download_down=0x7f020029;
        public static final int btn_download_stop=0x7f02002a;
        public static final int btn_download_up=0x7f02002b;
        public static final int btn_downloader_back=0x7f02002c;
        public static final int btn_downloader_interrupt=0x7f02002d;
        public static final int btn_downloader_mybag_move=0x7f02002e;
        public static final int btn_downstop_off=0x7f02002f;
        public static final int btn_downstop_on=0x7f020030;
        /** GCM 알림창 팝업
 */
        public static final int btn_gcm_dialog_close=0x7f020031;
        public static final int btn_gcm_dialog_confirm=0x7f020032;
        public static final int btn_home=0x7f020033;
        public static final int btn_mp3_inactive=0x7f020034;
        public static final int btn_mp3_off=0x7f020035;
        public static final int btn_mp3_on=0x7f020036;
        public static final int btn_off_back=0x7f020037;
        public static final int btn_off_home=0x7f020038;
        public static final int btn_on_back=0x7f020039;
        public static final int btn_on_home=0x7f02003a;
        public static final int btn_play=0x7f02003b;
        public static final int btn_prev_dialog_bell=0x7f02003c;
        public static final int btn_prev_dialog_close=0x7f02003d;
        public static final int btn_prev_dialog_mp3=0x7f02003e;
        public static final int btn_prev_dialog_ring=0x7f02003f;
        public static final int btn_recent_update=0x7f020040;
        public static final int btn_stop=0x7f020041;
        public static final int btn_stop_down=0x7f020042;
        public static final int btn_stop_up=0x7f020043;
        /** 보관함 탭 빈문자 박스 On/Off 이미지
 */
        public static final int btn_storagebox_off=0x7f020044;
        public static final int btn_storagebox_on=0x7f020045;
        public static final int btn_update_down=0x7f020046;
        public static final int btn_update_normal=0x7f020047;
        /** 최근 업데이트 버튼 On/Off 이미지
 */
        public static final int btn_verup_off=0x7f020048;
        public static final int btn_verup_on=0x7f020049;
        /** 위젯 리소스
 */
        public static final int btn_widget_refresh=0x7f02004a;
        public static final int btn_widget_search=0x7f02004b;
        public static final int btn_widget_setup=0x7f02004c;
        public static final int check_box=0x7f02004d;
        public static final int check_box1=0x7f02004e;
        public static final int check_box2=0x7f02004f;
        public static final int check_box_3=0x7f020050;
        public static final int check_iocn=0x7f020051;
        public static final int checkbox_push_selector=0x7f020052;
        public static final int complete_text=0x7f020053;
        public static final int contents_bg=0x7f020054;
        public static final int controller=0x7f020055;
        public static final int custom_scrollbar=0x7f020056;
        public static final int download_popup_bg=0x7f020057;
        public static final int gcm_album=0x7f020058;
        public static final int gcm_btn_close_off=0x7f020059;
        public static final int gcm_btn_close_on=0x7f02005a;
        public static final int gcm_btn_confirm_off=0x7f02005b;
        public static final int gcm_btn_confirm_on=0x7f02005c;
        public static final int gcmpop_bg=0x7f02005d;
        public static final int gcmpop_logo=0x7f02005e;
        public static final int gcmpop_noimg=0x7f02005f;
        public static final int ic_stat_gcm=0x7f020060;
        public static final int icon=0x7f020061;
        public static final int icon_appstore=0x7f020062;
        public static final int icon_before=0x7f020063;
        public static final int icon_down=0x7f020064;
        public static final int icon_google=0x7f020065;
        public static final int icon_line=0x7f020066;
        public static final int icon_maintain=0x7f020067;
        public static final int icon_n=0x7f020068;
        public static final int icon_next=0x7f020069;
        public static final int icon_olleh=0x7f02006a;
        public static final int icon_ozstore=0x7f02006b;
        public static final int icon_pause=0x7f02006c;
        public static final int icon_play=0x7f02006d;
        public static final int icon_refresh_off=0x7f02006e;
        public static final int icon_refresh_on=0x7f02006f;
        public static final int icon_search_off=0x7f020070;
        public static final int icon_search_on=0x7f020071;
        public static final int icon_setup_off=0x7f020072;
        public static final int icon_setup_on=0x7f020073;
        public static final int icon_small=0x7f020074;
        public static final int icon_tstore=0x7f020075;
        public static final int icon_up=0x7f020076;
        public static final int info_down_icon=0x7f020077;
        public static final int input_normal=0x7f020078;
        public static final int input_selected=0x7f020079;
        public static final int intro=0x7f02007a;
        public static final int list_bg1=0x7f02007b;
        public static final int list_bg2=0x7f02007c;
        public static final int list_bga_1=0x7f02007d;
        public static final int list_bga_2=0x7f02007e;
        public static final int list_bgb_1=0x7f02007f;
        public static final int list_bgb_2=0x7f020080;
        public static final int list_bgb_on=0x7f020081;
        public static final int list_icon_bell=0x7f020082;
        public static final int list_icon_mp3=0x7f020083;
        public static final int list_icon_sms=0x7f020084;
        public static final int list_on=0x7f020085;
        /** 보관함 리스트 클릭 이미지
 */
        public static final int list_selector_media_even=0x7f020086;
        public static final int list_selector_media_odd=0x7f020087;
        public static final int list_text_bell=0x7f020088;
        public static final int list_text_mp3=0x7f020089;
        public static final int list_text_sms=0x7f02008a;
        public static final int loading=0x7f02008b;
        public static final int menu_bar_480_bg=0x7f02008c;
        public static final int navi_icon_back_off=0x7f02008d;
        public static final int navi_icon_back_on=0x7f02008e;
        public static final int navi_icon_forward_off=0x7f02008f;
        public static final int navi_icon_forward_on=0x7f020090;
        public static final int navi_icon_home_off=0x7f020091;
        public static final int navi_icon_home_on=0x7f020092;
        public static final int navi_icon_refresh_off=0x7f020093;
        public static final int navi_icon_refresh_on=0x7f020094;
        public static final int navi_icon_setting_off=0x7f020095;
        public static final int navi_icon_setting_on=0x7f020096;
        public static final int navibar_back=0x7f020097;
        public static final int navibar_forward=0x7f020098;
        public static final int navibar_home=0x7f020099;
        public static final int navibar_mybag=0x7f02009a;
        public static final int navibar_refresh=0x7f02009b;
        public static final int navibar_search=0x7f02009c;
        public static final int navibar_setting=0x7f02009d;
        public static final int navibar_setting_new=0x7f02009e;
        public static final int popup_bg1=0x7f02009f;
        public static final int popup_bg1_bottom=0x7f0200a0;
        public static final int popup_bg1_middle=0x7f0200a1;
        public static final int popup_bg1_top=0x7f0200a2;
        public static final int popup_bg2=0x7f0200a3;
        public static final int popup_check_text=0x7f0200a4;
        public static final int prev_popup_bg1=0x7f0200a5;
        public static final int prev_popup_bg2=0x7f0200a6;
        public static final int prev_progress_bar=0x7f0200a7;
        public static final int prev_progress_bar_bg=0x7f0200a8;
        public static final int progress_bar=0x7f0200a9;
        public static final int progress_bar_bg=0x7f0200aa;
        public static final int progress_bar_mp3_download=0x7f0200ab;
        public static final int progress_bar_mp3_multi_download=0x7f0200ac;
        public static final int progress_bg=0x7f0200ad;
        public static final int progress_end=0x7f0200ae;
        public static final int progress_fill=0x7f0200af;
        /** ProgressBar 위한 Drawable 객체
 */
        public static final int progress_fill2=0x7f0200b0;
        public static final int progress_large=0x7f0200b1;
        public static final int progress_start=0x7f0200b2;
        public static final int search_title_bg=0x7f0200b3;
        /** previewplay dialog
 */
        public static final int seekbar_prev=0x7f0200b4;
        public static final int spinner_blue_48=0x7f0200b5;
        public static final int spinner_blue_76=0x7f0200b6;
        public static final int sub_title=0x7f0200b7;
        public static final int text_box=0x7f0200b8;
        public static final int text_box_admin=0x7f0200b9;
        public static final int text_box_guide=0x7f0200ba;
        public static final int text_box_setup=0x7f0200bb;
        public static final int thumb=0x7f0200bc;
        public static final int thumbnail_bg=0x7f0200bd;
        /** 타이틀바 배경
 */
        public static final int title=0x7f0200be;
        public static final int title_bar=0x7f0200bf;
        public static final int title_bg=0x7f0200c0;
        public static final int title_line=0x7f0200c1;
        public static final int title_text=0x7f0200c2;
        public static final int toggle_play_btn=0x7f0200c3;
        public static final int top_bg=0x7f0200c4;
        public static final int top_btn_before_off=0x7f0200c5;
        public static final int top_btn_before_on=0x7f0200c6;
        public static final int top_title_bell=0x7f0200c7;
        public static final int top_title_mp3=0x7f0200c8;
        public static final int top_title_mp3down=0x7f0200c9;
        public static final int top_title_munja=0x7f0200ca;
        public static final int top_title_setup=0x7f0200cb;
        public static final int track=0x7f0200cc;
        public static final int widget_preview=0x7f0200cd;
    }
    public static final class id {
        /** 음원 Album 이미지
 */
        public static final int album_image=0x7f060058;
        public static final int back_browsing_btn=0x7f060045;
        public static final int back_btn=0x7f060033;
        public static final int bell365_webview=0x7f060009;
        public static final int bell_preview_play_progressbar=0x7f060067;
        public static final int bell_setting_menu=0x7f060038;
        /** 브라우징 제어 탭바 영역
 */
        public static final int bottom_bar=0x7f06000c;
        public static final int bottom_navibar=0x7f060043;
        public static final int btn_app_update=0x7f060041;
        public static final int btn_back=0x7f060037;
        public static final int btn_close=0x7f060055;
        public static final int btn_download=0x7f060053;
        public static final int btn_download_stop=0x7f060054;
        public static final int button_bell=0x7f060060;
        public static final int button_close=0x7f06004a;
        public static final int button_confirm=0x7f06004b;
        public static final int button_mp3=0x7f060062;
        public static final int button_ring=0x7f060061;
        public static final int checkbox_push=0x7f06003c;
        public static final int contents_singer_textview=0x7f06005a;
        public static final int contents_title_textview=0x7f060059;
        public static final int current_market_textview=0x7f06003e;
        public static final int current_version_name=0x7f06003f;
        public static final int current_version_title_textview=0x7f06003d;
        public static final int dialog_button_area=0x7f06001c;
        public static final int dialog_contents_area=0x7f060056;
        public static final int dialog_play_area=0x7f06005b;
        public static final int dialog_play_btn_layout=0x7f06005d;
        public static final int dialog_seekbar=0x7f06005c;
        public static final int dismissed_previewplay_dialog=0x7f060018;
        public static final int download_mp3_fail=0x7f060011;
        public static final int download_mp3_popup_bottom=0x7f06000f;
        public static final int download_mp3_popup_center=0x7f06000e;
        public static final int download_mp3_popup_top=0x7f06000d;
        public static final int download_mp3_stop=0x7f060012;
        public static final int download_mp3_success=0x7f060010;
        public static final int downloader_back=0x7f06002c;
        public static final int downloader_complete_layout=0x7f060029;
        public static final int downloader_download_layout=0x7f060022;
        public static final int downloader_download_total_layout=0x7f060020;
        public static final int downloader_information=0x7f06002a;
        public static final int downloader_information_layout=0x7f060021;
        public static final int downloader_listview_layout=0x7f060027;
        public static final int downloader_menu_interrupt=0x7f06002e;
        public static final int downloader_menu_layout=0x7f06002b;
        public static final int downloader_menu_mybagmove=0x7f06002d;
        public static final int downloader_now_download_size=0x7f060024;
        public static final int downloader_now_download_title=0x7f060023;
        public static final int downloader_now_percent=0x7f060025;
        public static final int downloader_now_progressbar=0x7f060026;
        public static final int downloader_standbylist_listview=0x7f060028;
        public static final int downloader_title_imageview=0x7f06001f;
        public static final int downloader_toptitle_layout=0x7f06001e;
        public static final int downloading_mp3=0x7f060013;
        public static final int fail_receive_mp3_full_path=0x7f060019;
        public static final int gcmImage=0x7f06004c;
        public static final int gcmMessage=0x7f060049;
        public static final int home_browsing_btn=0x7f060044;
        public static final int kt_colorring_setup_ok=0x7f06001a;
        public static final int label_market_version=0x7f06002f;
        public static final int market_name=0x7f060030;
        public static final int media_file_list=0x7f060035;
        public static final int media_file_no_have=0x7f060036;
        public static final int media_order_number=0x7f060068;
        public static final int media_setting_btn=0x7f060048;
        public static final int move_preview_url=0x7f06001d;
        public static final int mp3_download_percent=0x7f060050;
        public static final int mp3_download_progressbar=0x7f060051;
        public static final int mp3_download_size=0x7f06004f;
        public static final int mp3_download_state_message=0x7f060052;
        public static final int mp3_setting_menu=0x7f060039;
        /** MP3 Layout
 */
        public static final int mp3_title=0x7f06004e;
        public static final int mp3_title_area=0x7f06004d;
        public static final int mp3standbylist_order_number=0x7f06006c;
        public static final int mp3standbylist_row_linearlayout=0x7f06006b;
        public static final int mp3standbylist_title=0x7f06006d;
        public static final int mybag_browsing_btn=0x7f060047;
        public static final int noti_setting_menu=0x7f06003a;
        public static final int noti_setting_menu_check_area=0x7f06003b;
        public static final int notification_bigpicture_imageview=0x7f06007b;
        public static final int notification_bigpicture_layout=0x7f06007a;
        public static final int notification_download_percent=0x7f060073;
        public static final int notification_icon=0x7f06006f;
        public static final int notification_icon_layout=0x7f06006e;
        public static final int notification_message=0x7f060077;
        public static final int notification_normal_layout=0x7f060075;
        public static final int notification_progress=0x7f060074;
        public static final int notification_small_icon=0x7f060079;
        public static final int notification_song=0x7f060072;
        public static final int notification_time=0x7f060078;
        public static final int notification_time_layout=0x7f060076;
        public static final int notification_title=0x7f060071;
        public static final int notification_title_layout=0x7f060070;
        public static final int player_dialog_button=0x7f06005f;
        public static final int player_loading=0x7f06005e;
        /** 웹뷰에서 받은 링톤 시작 URL을 담아 놓는다.
 */
        public static final int receive_start_previewplay=0x7f060006;
        public static final int received_failed=0x7f060000;
        /** 실패 했을때의 URL 뭄자열...
 */
        public static final int received_image_failed=0x7f060002;
        /** 이미지 다운로드 받은 성공했을때의 URL 문자열...
 */
        public static final int received_image_succeeded=0x7f060003;
        /** 파일 다운로드 받고 난 후에 File fullpath 를 받을 URL 문자열...
 */
        public static final int received_mp3_full_path=0x7f060005;
        /** 웹에서 미리듣기 실행시 성공및 실패시 네이티브 쪽에서는 처리하고 Callback URL 만 받아야할 경우
 */
        public static final int received_previewplay_failed=0x7f060007;
        public static final int received_previewplay_succeeded=0x7f060008;
        public static final int received_succeeded=0x7f060001;
        public static final int recent_version_name=0x7f060040;
        public static final int request_bell_download=0x7f060016;
        public static final int request_file_download=0x7f060004;
        public static final int request_noti_download=0x7f060017;
        public static final int request_noti_sound_bill=0x7f060015;
        public static final int request_tstore_purchase_popup=0x7f06001b;
        public static final int ring_webview=0x7f060042;
        public static final int ringtone_icon=0x7f060069;
        public static final int ringtone_title=0x7f06006a;
        public static final int row_album_framelayout=0x7f060057;
        public static final int search_browsing_btn=0x7f060046;
        public static final int setting_price=0x7f060065;
        public static final int setting_price_area=0x7f060064;
        public static final int setting_remain_count=0x7f060066;
        public static final int setting_title=0x7f060063;
        public static final int tabbar_area=0x7f06000b;
        public static final int title_area=0x7f060032;
        public static final int title_media_file_manage_imageview=0x7f060034;
        public static final int update_media_file=0x7f060014;
        public static final int webview_area=0x7f06000a;
        public static final int webview_loading_bar=0x7f060031;
        /** 연동위젯 설정할 아이디 값 설정
 */
        public static final int widget_button_refresh=0x7f06007e;
        public static final int widget_button_search=0x7f06007c;
        public static final int widget_button_setup=0x7f06007d;
        public static final int widget_chart_change_imageview=0x7f060080;
        public static final int widget_chart_number_text=0x7f06007f;
        public static final int widget_title_area=0x7f060081;
        public static final int widget_title_text=0x7f060082;
        public static final int widget_play_imageview=0x7f060084;
        public static final int widget_singer_text=0x7f060083;
    }
    public static final class layout {
        public static final int activity_downloader=0x7f030000;
        public static final int activity_intro=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_media_file_manage=0x7f030003;
        public static final int activity_media_file_setting_menu=0x7f030004;
        public static final int activity_ring_payment=0x7f030005;
        public static final int circle_progress=0x7f030006;
        public static final int common_navibar=0x7f030007;
        public static final int dialog_empty=0x7f030008;
        /** GCM 받는 메시지 보여주는 팝업창
 */
        public static final int dialog_gcm_message=0x7f030009;
        /** MP3 다운로그용 팝업
 */
        public static final int dialog_mp3_download_popup=0x7f03000a;
        public static final int dialog_prev=0x7f03000b;
        public static final int dialog_prev_nobutton=0x7f03000c;
        public static final int dialog_setting_confirm=0x7f03000d;
        public static final int dialog_sound_play_popup=0x7f03000e;
        public static final int main=0x7f03000f;
        public static final int row_media_info=0x7f030010;
        public static final int row_mp3_standbylist=0x7f030011;
        public static final int row_mp3_standbylist_empty=0x7f030012;
        public static final int row_notification=0x7f030013;
        public static final int row_notification_download_complete=0x7f030014;
        public static final int row_notification_download_progress=0x7f030015;
        public static final int row_notification_gcm_bigpictrestyle=0x7f030016;
        public static final int row_notification_gcm_normal=0x7f030017;
        public static final int widget_layout_4x1=0x7f030018;
    }
    public static final class string {
        public static final int already_registered=0x7f07008e;
        public static final int android_bridge_name=0x7f07000d;
        public static final int android_contact_bridge_name=0x7f07000f;
        public static final int android_webview_bridge_name=0x7f07000e;
        public static final int app_name=0x7f070002;
        public static final int bp_name=0x7f070003;
        public static final int error_config=0x7f07008d;
        public static final int gcm_deleted=0x7f070094;
        public static final int gcm_error=0x7f070092;
        public static final int gcm_message=0x7f070091;
        public static final int gcm_recoverable_error=0x7f070093;
        public static final int gcm_registered=0x7f07008f;
        public static final int gcm_unregistered=0x7f070090;
        public static final int hello=0x7f070000;
        public static final int key_bell_download_url=0x7f07001a;
        public static final int key_bell_id=0x7f070016;
        public static final int key_bell_sec=0x7f070019;
        public static final int key_download_json_data=0x7f07001c;
        public static final int key_download_returnurl=0x7f07001d;
        public static final int key_endpopup_data_limityn=0x7f070020;
        /** 앱 종료 이벤트용 정보 저장
 */
        public static final int key_endpopup_data_message=0x7f070021;
        public static final int key_endpopup_data_open_date=0x7f070023;
        public static final int key_endpopup_data_url=0x7f070022;
        public static final int key_endpopup_data_popupyn=0x7f07001f;
        public static final int key_endpopup_pref_name=0x7f070012;
        public static final int key_endpopup_webview_url=0x7f070024;
        public static final int key_is_connected_push_url=0x7f070010;
        public static final int key_kakao_link_callback_url=0x7f07001e;
        /** Preferences Stored Data 정의를 위함
 */
        public static final int key_pref_name=0x7f070011;
        public static final int key_push_log_save=0x7f070017;
        public static final int key_push_yn=0x7f07001b;
        public static final int key_ring_payment_cancel_url=0x7f070014;
        public static final int key_ring_payment_complete_url=0x7f070015;
        public static final int key_ring_payment_success_url=0x7f070013;
        public static final int key_title=0x7f070018;
        /** Preview Play Notification 안내 Title
 */
        public static final int labal_preview_play_title=0x7f07002e;
        public static final int label_after=0x7f07002d;
        public static final int label_app_exit=0x7f07004a;
        public static final int label_app_exit_event_go=0x7f07004c;
        public static final int label_app_exit_ok=0x7f07004b;
        public static final int label_bell_setting=0x7f07003e;
        public static final int label_cancel=0x7f07002c;
        public static final int label_confirm=0x7f07002b;
        public static final int label_current_market=0x7f070047;
        public static final int label_current_version=0x7f070043;
        public static final int label_detail_info=0x7f070035;
        /** Dialog 버튼 정의
 */
        public static final int label_dialog_close=0x7f070029;
        public static final int label_dialog_download=0x7f070038;
        public static final int label_dialog_multidownload_sdcard_empty_exception_title=0x7f070048;
        public static final int label_dialog_multidownload_sdcard_full_exception_title=0x7f070049;
        public static final int label_dialog_stop=0x7f070037;
        public static final int label_download_size=0x7f070039;
        public static final int label_download_size_kb=0x7f07003a;
        public static final int label_file_manage=0x7f07003b;
        public static final int label_information=0x7f07002a;
        public static final int label_media_file_menu_list=0x7f070036;
        /** MP3 다운로드
 */
        public static final int label_mp3_download_dialog_title=0x7f070026;
        public static final int label_mp3_setting=0x7f070040;
        public static final int label_noti_setting=0x7f07003f;
        public static final int label_noti_sound=0x7f070033;
        public static final int label_notification=0x7f070028;
        public static final int label_now_update=0x7f070045;
        public static final int label_price=0x7f070030;
        public static final int label_push_checkbox=0x7f070041;
        public static final int label_push_checkbox_desc=0x7f070042;
        public static final int label_push_manage=0x7f07003c;
        public static final int label_recent_update_info=0x7f070046;
        public static final int label_recent_version=0x7f070044;
        public static final int label_remain_count=0x7f070032;
        public static final int label_setting_dialog=0x7f070027;
        public static final int label_setting_dialog_title=0x7f070034;
        public static final int label_setting_type=0x7f07002f;
        public static final int label_title=0x7f070031;
        public static final int label_version_manage=0x7f07003d;
        public static final int message_app_launcher=0x7f07007f;
        public static final int message_app_marketgo=0x7f070080;
        public static final int message_bell_download_n_set_fail=0x7f070063;
        public static final int message_bell_download_n_set_success=0x7f070061;
        public static final int message_delete_confirm=0x7f070050;
        public static final int message_delete_file_confirm=0x7f070051;
        public static final int message_deleted=0x7f07004d;
        public static final int message_dialog_multidownload_interrupt_message=0x7f07007c;
        public static final int message_dialog_multidownload_interrupt_no_message=0x7f07007d;
        public static final int message_dialog_multidownload_network_exception_message=0x7f070079;
        public static final int message_dialog_multidownload_sdcard_empty_exception_message=0x7f07007a;
        public static final int message_dialog_multidownload_sdcard_full_exception_message=0x7f07007b;
        public static final int message_downloading=0x7f07005b;
        public static final int message_downloading_bell=0x7f07005f;
        public static final int message_error_and_reconnect=0x7f07006c;
        public static final int message_error_message=0x7f07006b;
        public static final int message_exit_event_message=0x7f07007e;
        public static final int message_file_not_found=0x7f070053;
        public static final int message_invalid_service_path=0x7f070055;
        public static final int message_kt_colorring_setup_ok=0x7f070068;
        public static final int message_loading=0x7f070001;
        public static final int message_loading_wait=0x7f07005a;
        public static final int message_media_detail_info=0x7f070054;
        public static final int message_more_backkey_finish=0x7f07005c;
        public static final int message_more_mp3_download_start=0x7f07006d;
        public static final int message_mp3_download_fail=0x7f070074;
        public static final int message_mp3_download_fail_simple=0x7f070075;
        public static final int message_mp3_download_start=0x7f07006e;
        public static final int message_mp3_download_stop=0x7f070073;
        public static final int message_mp3_download_success=0x7f070071;
        public static final int message_mp3_downloading=0x7f07006f;
        public static final int message_mp3_need_more_download=0x7f070072;
        public static final int message_mp3_parse_error=0x7f070077;
        public static final int message_mp3_resume_downloading=0x7f070070;
        public static final int message_no_have_media_info=0x7f070052;
        public static final int message_not_delete_contact_admin=0x7f07004e;
        public static final int message_not_delete_media_file=0x7f07004f;
        public static final int message_not_enough_parameter=0x7f070057;
        public static final int message_not_enough_storage=0x7f070058;
        public static final int message_not_found_url=0x7f070069;
        public static final int message_not_service_bell_down=0x7f070065;
        public static final int message_not_service_noti_sound_down=0x7f070066;
        public static final int message_noti_sound_download_n_set_fail=0x7f070064;
        public static final int message_noti_sound_download_n_set_success=0x7f070062;
        public static final int message_re_download_confirm=0x7f070067;
        public static final int message_recent_update_message=0x7f070076;
        public static final int message_save_success_and_setting_confirm=0x7f07006a;
        public static final int message_setting_success=0x7f070056;
        public static final int message_unknown_bell_id=0x7f07005e;
        public static final int message_unknown_bell_info=0x7f070060;
        public static final int message_unknown_bell_sec=0x7f07005d;
        public static final int message_webview_error=0x7f070059;
        public static final int message_widget_update_data_error=0x7f070078;
        public static final int options_clear=0x7f07009c;
        public static final int options_exit=0x7f07009d;
        public static final int options_register=0x7f07009a;
        public static final int options_unregister=0x7f07009b;
        public static final int path_alrams_repo_new=0x7f070009;
        public static final int path_audio_new=0x7f070006;
        public static final int path_bell365_new=0x7f070004;
        public static final int path_bell_repo_new=0x7f070007;
        public static final int path_media_new=0x7f070005;
        public static final int path_mp3_repo_new=0x7f07000a;
        public static final int path_notification_repo_new=0x7f070008;
        public static final int resource_error_html_page=0x7f07000b;
        public static final int scheme_bell_app_start=0x7f07008a;
        /** Web page Scheme
 */
        public static final int scheme_bell_download=0x7f070082;
        public static final int scheme_bell_preview_play=0x7f070081;
        public static final int scheme_market_launch=0x7f070086;
        public static final int scheme_mp3_download=0x7f070087;
        public static final int scheme_mp3_preview_play=0x7f070088;
        public static final int scheme_noti_download=0x7f070084;
        public static final int scheme_noti_preview_play=0x7f070083;
        public static final int scheme_tstore_recharge=0x7f070085;
        public static final int scheme_widget_start=0x7f070089;
        public static final int security_iv=0x7f07008c;
        /** 보안 부분
 */
        public static final int security_key=0x7f07008b;
        public static final int server_register_error=0x7f070098;
        public static final int server_registered=0x7f070096;
        public static final int server_registering=0x7f070095;
        public static final int server_unregister_error=0x7f070099;
        public static final int server_unregistered=0x7f070097;
        public static final int title_ring_payment=0x7f070025;
        public static final int tstore_app_id=0x7f07000c;
        public static final int url_bell_detail_url_query=0x7f0700a5;
        public static final int url_bell_download_url_query=0x7f0700a3;
        public static final int url_bell_gift_detail_url=0x7f0700a8;
        public static final int url_connected_bell365_market=0x7f0700b3;
        public static final int url_connected_bell365_market_event=0x7f0700b4;
        public static final int url_connected_push_log=0x7f0700b1;
        public static final int url_kt_coloring_ok_to_redirect=0x7f0700b0;
        public static final int url_kt_colorring_ok=0x7f0700af;
        public static final int url_main=0x7f07009e;
        public static final int url_mp3_preview_n_download=0x7f0700a2;
        public static final int url_my_archive=0x7f0700a6;
        public static final int url_mybag=0x7f0700a0;
        public static final int url_new_preview_bellmp3=0x7f0700b8;
        public static final int url_new_preview_notification=0x7f0700b9;
        public static final int url_noti_detail_url_query=0x7f0700a7;
        public static final int url_noti_download_url_query=0x7f0700a4;
        public static final int url_noti_sound_bill_api_for_archive=0x7f0700ad;
        public static final int url_noti_sound_bill_api_for_menu=0x7f0700ac;
        public static final int url_noti_sound_bill_api_for_sms=0x7f0700ae;
        public static final int url_pre_purchase_logging=0x7f0700aa;
        public static final int url_purchase_result_logging=0x7f0700ab;
        public static final int url_received_push_log=0x7f0700b2;
        public static final int url_search=0x7f07009f;
        public static final int url_sms_gift_detail_url_query=0x7f0700a9;
        public static final int url_version_query=0x7f0700a1;
        public static final int url_widget_bell_detatil_page=0x7f0700b7;
        public static final int url_widget_click_log=0x7f0700b6;
        public static final int url_widget_list_request=0x7f0700b5;
    }
    public static final class style {
        public static final int Bell365DownloadDialog=0x7f080001;
        public static final int CommonListTitle=0x7f080005;
        public static final int CommonOrderNumber=0x7f080007;
        public static final int FlatRadioButton=0x7f080003;
        public static final int Mp3ListTitle=0x7f080009;
        public static final int Mp3OrderNumber=0x7f080008;
        public static final int NoHaveMediaInfoMessage=0x7f080006;
        public static final int Theme_Translucent=0x7f080004;
        public static final int alert_dialog_style=0x7f080000;
        public static final int main_title_font=0x7f080002;
    }
    public static final class xml {
        /** 위젯 설정파일 (/res/xml 위치)
 */
        public static final int bell365widget=0x7f050000;
    }
}
