package com.selvatia.idmstoolkit;

public final class R {

    public static final class anim {

        public static final int anim_enter=0x7f040000;

        public static final int anim_exit=0x7f040001;

        public static final int back_enter=0x7f040002;

        public static final int back_exit=0x7f040003;

        public static final int cancel_rc=0x7f040004;

        public static final int cancel_rc2=0x7f040005;

        public static final int escalator_down=0x7f040006;

        public static final int escalator_up=0x7f040007;

        public static final int fade_in=0x7f040008;

        public static final int fade_out=0x7f040009;

        public static final int head_in=0x7f04000a;

        public static final int head_out=0x7f04000b;

        public static final int hold=0x7f04000c;

        public static final int in_from_right=0x7f04000d;

        public static final int leftdoor_open=0x7f04000e;

        public static final int out_to_left=0x7f04000f;

        public static final int popup_enter=0x7f040010;

        public static final int popup_exit=0x7f040011;

        public static final int push_bottom_in=0x7f040012;

        public static final int push_bottom_out=0x7f040013;

        public static final int push_top_in=0x7f040014;

        public static final int push_top_in2=0x7f040015;

        public static final int push_top_out=0x7f040016;

        public static final int push_top_out2=0x7f040017;

        public static final int slide_in_from_left=0x7f040018;

        public static final int slide_in_from_right=0x7f040019;

        public static final int slide_out_to_left=0x7f04001a;

        public static final int slide_out_to_right=0x7f04001b;

        public static final int voice_from_icon=0x7f04001c;

        public static final int voice_to_icon=0x7f04001d;
    }

    public static final class array {

        public static final int comfort_groupnames=0x7f0c0005;

        public static final int conmode_value=0x7f0c0004;

        public static final int connectionmode=0x7f0c0003;

        public static final int languages=0x7f0c0002;

        public static final int switch_off=0x7f0c0001;

        public static final int switch_on=0x7f0c0000;
    }

    public static final class attr {

        public static final int bigEmojiconRows=0x7f01000f;

        public static final int border_color=0x7f01001a;

        public static final int border_width=0x7f010019;

        public static final int contactItemImage=0x7f01001e;

        public static final int contactItemName=0x7f01001f;

        public static final int ctsListInitialLetterBg=0x7f01000d;

        public static final int ctsListInitialLetterColor=0x7f01000e;

        public static final int ctsListPrimaryTextColor=0x7f01000a;

        public static final int ctsListPrimaryTextSize=0x7f01000b;

        public static final int ctsListShowSiderBar=0x7f01000c;

        public static final int cvsListPrimaryTextColor=0x7f010004;

        public static final int cvsListPrimaryTextSize=0x7f010007;

        public static final int cvsListSecondaryTextColor=0x7f010005;

        public static final int cvsListSecondaryTextSize=0x7f010008;

        public static final int cvsListTimeTextColor=0x7f010006;

        public static final int cvsListTimeTextSize=0x7f010009;

        public static final int emojiconColumns=0x7f010010;

        public static final int header=0x7f01001b;

        public static final int headerHeight=0x7f01001c;

        public static final int headerVisibleHeight=0x7f01001d;

        public static final int msgListMyBubbleBackground=0x7f010000;

        public static final int msgListOtherBubbleBackground=0x7f010001;

        public static final int msgListShowUserAvatar=0x7f010002;

        public static final int msgListShowUserNick=0x7f010003;

        public static final int numColumns=0x7f010011;

        public static final int switchCloseImage=0x7f010017;

        public static final int switchOpenImage=0x7f010016;

        public static final int switchStatus=0x7f010018;

        public static final int titleBarBackground=0x7f010015;

        public static final int titleBarLeftImage=0x7f010013;

        public static final int titleBarRightImage=0x7f010014;

        public static final int titleBarTitle=0x7f010012;
    }

    public static final class color {

        public static final int black=0x7f08002e;

        public static final int black_deep=0x7f080020;

        public static final int blue=0x7f08002f;

        public static final int bottom_bar_normal_bg=0x7f08000f;

        public static final int bottom_text_color_normal=0x7f080010;

        public static final int btn_answer_normal=0x7f080022;

        public static final int btn_answer_pressed=0x7f080021;

        public static final int btn_blue_normal=0x7f080018;

        public static final int btn_blue_pressed=0x7f080019;

        public static final int btn_gray_normal=0x7f080015;

        public static final int btn_gray_pressed=0x7f080017;

        public static final int btn_gray_pressed_status=0x7f080016;

        public static final int btn_green_noraml=0x7f080013;

        public static final int btn_green_pressed=0x7f080014;

        public static final int btn_login_normal=0x7f080001;

        public static final int btn_login_pressed=0x7f080002;

        public static final int btn_logout_normal=0x7f080003;

        public static final int btn_logout_pressed=0x7f080004;

        public static final int btn_pressed_green_solid=0x7f08000b;

        public static final int btn_register_normal=0x7f080005;

        public static final int btn_register_pressed=0x7f080006;

        public static final int btn_white_normal=0x7f080011;

        public static final int btn_white_pressed=0x7f080012;

        public static final int chat_background=0x7f080041;

        public static final int chat_emotion_unit_press=0x7f080037;

        public static final int chat_history_msg_text=0x7f080048;

        public static final int chat_history_time_text=0x7f080047;

        public static final int chat_list_header_text=0x7f080044;

        public static final int chat_text=0x7f080042;

        public static final int chat_title_bg=0x7f080046;

        public static final int trans=0x7f080043;

        public static final int title_bg=0x7f080045;

        public static final int light_blue=0x7f080049;

        public static final int list_item_secondary_color=0x7f08004a;

        public static final int list_item_primary_color=0x7f08004b;

        public static final int message_list_item_footer_background=0x7f08003a;

        public static final int transparent_white=0x7f08003b;

        public static final int transparent_black=0x7f08003c;

        public static final int transparent=0x7f08003d;

        public static final int watermark=0x7f08003e;

        public static final int gold=0x7f08003f;

        public static final int window_bg=0x7f080040;

        public static final int p_bg=0x7f080030;

        public static final int red=0x7f080031;

        public static final int yellow=0x7f080032;

        public static final int darkgray=0x7f080033;

        public static final int lightgray=0x7f080035;

        public static final int gray=0x7f080034;

        public static final int p_text1=0x7f080038;

        public static final int gray_blue=0x7f080036;

        public static final int p_text2=0x7f080039;

        public static final int emojicon_tab_selected=0x7f080029;

        public static final int emojicon_tab_nomal=0x7f08002a;

        public static final int white=0x7f08002b;

        public static final int white2=0x7f08002c;

        public static final int white3=0x7f08002d;

        public static final int holo_blue_bright=0x7f080025;

        public static final int holo_green_light=0x7f080026;

        public static final int holo_orange_light=0x7f080027;

        public static final int holo_red_light=0x7f080028;

        public static final int list_itease_primary_color=0x7f080024;

        public static final int list_itease_secondary_color=0x7f080023;

        public static final int voip_interface_text_color=0x7f08001f;

        public static final int grid_state_pressed=0x7f08001d;

        public static final int grid_state_focused=0x7f08001e;

        public static final int gray_pressed=0x7f08001b;

        public static final int gray_normal=0x7f08001c;

        public static final int orange=0x7f08001a;

        public static final int tb_munion_item_force=0x7f08004c;

        public static final int em_main_botton_text_color=0x7f08004d;

        public static final int error_item_color=0x7f08000e;

        public static final int divider_list=0x7f08000c;

        public static final int common_bg=0x7f08000a;

        public static final int common_botton_bar_blue=0x7f080009;

        public static final int common_bottom_bar_selected_bg=0x7f080008;

        public static final int common_bottom_bar_normal_bg=0x7f080007;

        public static final int common_top_bar_blue=0x7f080000;

        public static final int top_bar_normal_bg=0x7f08000d;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin=0x7f09000b;

        public static final int activity_vertical_margin=0x7f09000c;

        public static final int call_button_padding_left=0x7f090008;

        public static final int call_button_padding_right=0x7f090009;

        public static final int call_button_padding_vertical=0x7f090007;

        public static final int chat_nick_margin_left=0x7f09000f;

        public static final int chat_nick_text_size=0x7f090010;

        public static final int field_margin_right=0x7f090006;

        public static final int field_textsize=0x7f090005;

        public static final int height_row_weixin=0x7f090002;

        public static final int height_top_bar=0x7f090000;

        public static final int image_thumbnail_size=0x7f09000d;

        public static final int image_thumbnail_spacing=0x7f09000e;

        public static final int margin_chat_activity=0x7f090004;

        public static final int padding_large=0x7f090013;

        public static final int padding_medium=0x7f090012;

        public static final int padding_search_bar=0x7f090001;

        public static final int padding_small=0x7f090011;

        public static final int shadow_width=0x7f090014;

        public static final int sidebar_text_size=0x7f09000a;

        public static final int size_avatar=0x7f090003;

        public static final int slidingmenu_offset=0x7f090015;
    }

    public static final class drawable {

        public static final int abaose=0x7f020000;

        public static final int add=0x7f020001;

        public static final int amp1=0x7f020002;

        public static final int amp2=0x7f020003;

        public static final int amp3=0x7f020004;

        public static final int amp4=0x7f020005;

        public static final int amp5=0x7f020006;

        public static final int amp6=0x7f020007;

        public static final int amp7=0x7f020008;

        public static final int arrow_up=0x7f020009;

        public static final int arrowup=0x7f02000a;

        public static final int avatar_default=0x7f02000b;

        public static final int bg_bombbox=0x7f02000c;

        public static final int bitmap_book_read_chapterlist_repeat=0x7f02000d;

        public static final int biz_news_local_weather_bg_big=0x7f02000e;

        public static final int biz_pc_account_line=0x7f02000f;

        public static final int boder=0x7f020010;

        public static final int book=0x7f020011;

        public static final int btn_book_dinner=0x7f020012;

        public static final int btn_cancel=0x7f020013;

        public static final int btn_cancel_pressed=0x7f020014;

        public static final int btn_cancel_selector=0x7f020015;

        public static final int btn_chat_add_camera_selector=0x7f020016;

        public static final int btn_chat_add_location_selector=0x7f020017;

        public static final int btn_chat_add_picture_selector=0x7f020018;

        public static final int btn_chat_add_selector=0x7f020019;

        public static final int btn_home_order=0x7f02001a;

        public static final int btn_my_child=0x7f02001b;

        public static final int btn_ok_normal=0x7f02001c;

        public static final int btn_ok_pressed=0x7f02001d;

        public static final int btn_ok_selector=0x7f02001e;

        public static final int button_bg_normal=0x7f02001f;

        public static final int button_bg_pressed=0x7f020020;

        public static final int c6=0x7f020021;

        public static final int c7=0x7f020022;

        public static final int card_avatar_bar=0x7f020023;

        public static final int card_whole=0x7f020024;

        public static final int center=0x7f020025;

        public static final int chat_add_camera_normal=0x7f020026;

        public static final int chat_add_camera_press=0x7f020027;

        public static final int chat_add_location_normal=0x7f020028;

        public static final int chat_add_location_press=0x7f020029;

        public static final int chat_add_normal=0x7f02002a;

        public static final int chat_add_picture_normal=0x7f02002b;

        public static final int chat_add_picture_press=0x7f02002c;

        public static final int chat_add_press=0x7f02002d;

        public static final int chat_bg_default=0x7f02002e;

        public static final int chat_bottom_bg=0x7f02002f;

        public static final int chat_footer_bg=0x7f020030;

        public static final int chat_send_btn=0x7f020031;

        public static final int chatfrom_bg=0x7f020032;

        public static final int chatfrom_bg_focused=0x7f020033;

        public static final int chatfrom_bg_normal=0x7f020034;

        public static final int chatfrom_bg_pressed=0x7f020035;

        public static final int chatting_setmode_msg_btn=0x7f020036;

        public static final int chatting_setmode_msg_btn_focused=0x7f020037;

        public static final int chatting_setmode_msg_btn_normal=0x7f020038;

        public static final int chatting_setmode_msg_btn_pressed=0x7f020039;

        public static final int chatting_setmode_voice_btn=0x7f02003a;

        public static final int chatting_setmode_voice_btn_focused=0x7f02003b;

        public static final int chatting_setmode_voice_btn_normal=0x7f02003c;

        public static final int chatting_setmode_voice_btn_pressed=0x7f02003d;

        public static final int chatto_bg=0x7f02003e;

        public static final int chatto_bg_focused=0x7f02003f;

        public static final int chatto_bg_normal=0x7f020040;

        public static final int chatto_bg_pressed=0x7f020041;

        public static final int chatto_voice_playing=0x7f020042;

        public static final int chatto_voice_playing_f1=0x7f020043;

        public static final int chatto_voice_playing_f2=0x7f020044;

        public static final int chatto_voice_playing_f3=0x7f020045;

        public static final int check=0x7f020046;

        public static final int class1=0x7f020047;

        public static final int class2=0x7f020048;

        public static final int class3=0x7f020049;

        public static final int computer=0x7f02004a;

        public static final int connect=0x7f02004b;

        public static final int content=0x7f02004c;

        public static final int debug=0x7f02004d;

        public static final int debug1=0x7f02004e;

        public static final int debug_press=0x7f02004f;

        public static final int delete_expression=0x7f020050;

        public static final int dialog_bottom_bg=0x7f020051;

        public static final int dianhua=0x7f020052;

        public static final int dirdown=0x7f020053;

        public static final int dirno=0x7f020054;

        public static final int dirup=0x7f020055;

        public static final int disable=0x7f020056;

        public static final int discuss=0x7f020057;

        public static final int domesticcall=0x7f020058;

        public static final int dot_selected=0x7f020059;

        public static final int dot_unselected=0x7f02005a;

        public static final int drawble_bottom_btn_bg_debug=0x7f02005b;

        public static final int drawble_bottom_btn_bg_fault=0x7f02005c;

        public static final int drawble_bottom_btn_bg_file=0x7f02005d;

        public static final int drawble_bottom_btn_bg_more=0x7f02005e;

        public static final int drawble_bottom_btn_bg_on=0x7f02005f;

        public static final int drawble_bottom_btn_bg_watch_on=0x7f020060;

        public static final int drawble_cancex=0x7f020061;

        public static final int drawble_common_btn_bg=0x7f020062;

        public static final int drawble_my_father=0x7f020063;

        public static final int drawble_my_mother=0x7f020064;

        public static final int ease_app_panel_video_icon=0x7f020065;

        public static final int ease_appitem_del_btn_normal=0x7f020066;

        public static final int ease_appitem_del_btn_pressed=0x7f020067;

        public static final int ease_back=0x7f020068;

        public static final int ease_blue_add=0x7f020069;

        public static final int ease_btn_blue_normal_shape=0x7f02006a;

        public static final int ease_btn_blue_pressed_shape=0x7f02006b;

        public static final int ease_btn_blue_selector=0x7f02006c;

        public static final int ease_btn_cancel_bj=0x7f02006d;

        public static final int ease_btn_cancel_normal_shape=0x7f02006e;

        public static final int ease_btn_cancel_pressed_shape=0x7f02006f;

        public static final int ease_chat_edit_normal=0x7f020070;

        public static final int ease_chat_face_normal=0x7f020071;

        public static final int ease_chat_face_pressed=0x7f020072;

        public static final int ease_chat_image_normal=0x7f020073;

        public static final int ease_chat_image_pressed=0x7f020074;

        public static final int ease_chat_image_selector=0x7f020075;

        public static final int ease_chat_item_file=0x7f020076;

        public static final int ease_chat_location_normal=0x7f020077;

        public static final int ease_chat_location_pressed=0x7f020078;

        public static final int ease_chat_location_selector=0x7f020079;

        public static final int ease_chat_press_speak_btn=0x7f02007a;

        public static final int ease_chat_press_speak_btn_normal=0x7f02007b;

        public static final int ease_chat_press_speak_btn_pressed=0x7f02007c;

        public static final int ease_chat_send_btn_normal=0x7f02007d;

        public static final int ease_chat_send_btn_pressed=0x7f02007e;

        public static final int ease_chat_send_btn_selector=0x7f02007f;

        public static final int ease_chat_takepic_normal=0x7f020080;

        public static final int ease_chat_takepic_pressed=0x7f020081;

        public static final int ease_chat_takepic_selector=0x7f020082;

        public static final int ease_chat_video_call_receive=0x7f020083;

        public static final int ease_chat_video_call_self=0x7f020084;

        public static final int ease_chat_video_mask_to=0x7f020085;

        public static final int ease_chat_voice_call_receive=0x7f020086;

        public static final int ease_chat_voice_call_self=0x7f020087;

        public static final int ease_chatfrom_bg=0x7f020088;

        public static final int ease_chatfrom_bg_focused=0x7f020089;

        public static final int ease_chatfrom_bg_normal=0x7f02008a;

        public static final int ease_chatfrom_voice_playing=0x7f02008b;

        public static final int ease_chatfrom_voice_playing_f1=0x7f02008c;

        public static final int ease_chatfrom_voice_playing_f2=0x7f02008d;

        public static final int ease_chatfrom_voice_playing_f3=0x7f02008e;

        public static final int ease_chatting_biaoqing_btn_enable=0x7f02008f;

        public static final int ease_chatting_biaoqing_btn_normal=0x7f020090;

        public static final int ease_chatting_setmode_keyboard_btn=0x7f020091;

        public static final int ease_chatting_setmode_keyboard_btn_normal=0x7f020092;

        public static final int ease_chatting_setmode_keyboard_btn_pressed=0x7f020093;

        public static final int ease_chatting_setmode_voice_btn=0x7f020094;

        public static final int ease_chatting_setmode_voice_btn_normal=0x7f020095;

        public static final int ease_chatting_setmode_voice_btn_pressed=0x7f020096;

        public static final int ease_chatto_bg=0x7f020097;

        public static final int ease_chatto_bg_focused=0x7f020098;

        public static final int ease_chatto_bg_normal=0x7f020099;

        public static final int ease_chatto_voice_playing=0x7f02009a;

        public static final int ease_chatto_voice_playing_f1=0x7f02009b;

        public static final int ease_chatto_voice_playing_f2=0x7f02009c;

        public static final int ease_chatto_voice_playing_f3=0x7f02009d;

        public static final int ease_close_icon=0x7f02009e;

        public static final int ease_common_tab_bg=0x7f02009f;

        public static final int ease_contact_list_normal=0x7f0200a0;

        public static final int ease_contact_list_selected=0x7f0200a1;

        public static final int ease_conversation_normal=0x7f0200a2;

        public static final int ease_conversation_selected=0x7f0200a3;

        public static final int ease_default_avatar=0x7f0200a4;

        public static final int ease_default_expression=0x7f0200a5;

        public static final int ease_default_image=0x7f0200a6;

        public static final int ease_delete_expression=0x7f0200a7;

        public static final int ease_dot_emojicon_selected=0x7f0200a8;

        public static final int ease_dot_emojicon_unselected=0x7f0200a9;

        public static final int ease_dx_checkbox_gray_on=0x7f0200aa;

        public static final int ease_dx_checkbox_off=0x7f0200ab;

        public static final int ease_dx_checkbox_on=0x7f0200ac;

        public static final int ease_edit_text_bg=0x7f0200ad;

        public static final int ease_group_icon=0x7f0200ae;

        public static final int ease_groups_icon=0x7f0200af;

        public static final int ease_ic_launcher=0x7f0200b0;

        public static final int ease_icon_marka=0x7f0200b1;

        public static final int ease_input_bar_bg_active=0x7f0200b2;

        public static final int ease_input_bar_bg_normal=0x7f0200b3;

        public static final int ease_location_msg=0x7f0200b4;

        public static final int ease_login_error_icon=0x7f0200b5;

        public static final int ease_mm_listitem=0x7f0200b6;

        public static final int ease_mm_listitem_disable=0x7f0200b7;

        public static final int ease_mm_listitem_grey=0x7f0200b8;

        public static final int ease_mm_listitem_grey_normal=0x7f0200b9;

        public static final int ease_mm_listitem_pressed=0x7f0200ba;

        public static final int ease_mm_listitem_simple=0x7f0200bb;

        public static final int ease_mm_title_back=0x7f0200bc;

        public static final int ease_mm_title_remove=0x7f0200bd;

        public static final int ease_msg_state_fail_resend=0x7f0200be;

        public static final int ease_msg_state_fail_resend_pressed=0x7f0200bf;

        public static final int ease_msg_state_failed_resend=0x7f0200c0;

        public static final int ease_new_friends_icon=0x7f0200c1;

        public static final int ease_open_icon=0x7f0200c2;

        public static final int ease_record_animate_01=0x7f0200c3;

        public static final int ease_record_animate_02=0x7f0200c4;

        public static final int ease_record_animate_03=0x7f0200c5;

        public static final int ease_record_animate_04=0x7f0200c6;

        public static final int ease_record_animate_05=0x7f0200c7;

        public static final int ease_record_animate_06=0x7f0200c8;

        public static final int ease_record_animate_07=0x7f0200c9;

        public static final int ease_record_animate_08=0x7f0200ca;

        public static final int ease_record_animate_09=0x7f0200cb;

        public static final int ease_record_animate_10=0x7f0200cc;

        public static final int ease_record_animate_11=0x7f0200cd;

        public static final int ease_record_animate_12=0x7f0200ce;

        public static final int ease_record_animate_13=0x7f0200cf;

        public static final int ease_record_animate_14=0x7f0200d0;

        public static final int ease_recording_hint_bg=0x7f0200d1;

        public static final int ease_recording_text_hint_bg=0x7f0200d2;

        public static final int ease_seabar_input=0x7f0200d3;

        public static final int ease_search_bar_icon_normal=0x7f0200d4;

        public static final int ease_search_clear=0x7f0200d5;

        public static final int ease_search_clear_normal=0x7f0200d6;

        public static final int ease_search_clear_pressed=0x7f0200d7;

        public static final int ease_settings_normal=0x7f0200d8;

        public static final int ease_settings_selected=0x7f0200d9;

        public static final int ease_show_head_toast_bg=0x7f0200da;

        public static final int ease_sidebar_background_pressed=0x7f0200db;

        public static final int ease_slidetab_bg_press=0x7f0200dc;

        public static final int ease_timestampe_bg=0x7f0200dd;

        public static final int ease_to_group_details_normal=0x7f0200de;

        public static final int ease_type_select_btn=0x7f0200df;

        public static final int ease_type_select_btn_nor=0x7f0200e0;

        public static final int ease_type_select_btn_pressed=0x7f0200e1;

        public static final int ease_unread_count_bg=0x7f0200e2;

        public static final int ease_unread_dot=0x7f0200e3;

        public static final int ease_video_download_btn_nor=0x7f0200e4;

        public static final int ease_video_play_btn_small_nor=0x7f0200e5;

        public static final int ease_video_recorder_start_btn=0x7f0200e6;

        public static final int ease_video_recorder_stop_btn=0x7f0200e7;

        public static final int ease_voice_unread=0x7f0200e8;

        public static final int ee_1=0x7f0200e9;

        public static final int ee_10=0x7f0200ea;

        public static final int ee_11=0x7f0200eb;

        public static final int ee_12=0x7f0200ec;

        public static final int ee_13=0x7f0200ed;

        public static final int ee_14=0x7f0200ee;

        public static final int ee_15=0x7f0200ef;

        public static final int ee_16=0x7f0200f0;

        public static final int ee_17=0x7f0200f1;

        public static final int ee_18=0x7f0200f2;

        public static final int ee_19=0x7f0200f3;

        public static final int ee_2=0x7f0200f4;

        public static final int ee_20=0x7f0200f5;

        public static final int ee_21=0x7f0200f6;

        public static final int ee_22=0x7f0200f7;

        public static final int ee_23=0x7f0200f8;

        public static final int ee_24=0x7f0200f9;

        public static final int ee_25=0x7f0200fa;

        public static final int ee_26=0x7f0200fb;

        public static final int ee_27=0x7f0200fc;

        public static final int ee_28=0x7f0200fd;

        public static final int ee_29=0x7f0200fe;

        public static final int ee_3=0x7f0200ff;

        public static final int ee_30=0x7f020100;

        public static final int ee_31=0x7f020101;

        public static final int ee_32=0x7f020102;

        public static final int ee_33=0x7f020103;

        public static final int ee_34=0x7f020104;

        public static final int ee_35=0x7f020105;

        public static final int ee_4=0x7f020106;

        public static final int ee_5=0x7f020107;

        public static final int ee_6=0x7f020108;

        public static final int ee_7=0x7f020109;

        public static final int ee_8=0x7f02010a;

        public static final int ee_9=0x7f02010b;

        public static final int em_actionbar_camera_icon=0x7f02010c;

        public static final int em_add=0x7f02010d;

        public static final int em_add_public_group=0x7f02010e;

        public static final int em_app_panel_video_icon=0x7f02010f;

        public static final int em_app_pref_bg=0x7f020110;

        public static final int em_appitem_del_btn=0x7f020111;

        public static final int em_appitem_del_btn_normal=0x7f020112;

        public static final int em_appitem_del_btn_pressed=0x7f020113;

        public static final int em_back=0x7f020114;

        public static final int em_blue_add=0x7f020115;

        public static final int em_btn_bottom_selector=0x7f020116;

        public static final int em_btn_gray_normal_shape=0x7f020117;

        public static final int em_btn_gray_pressed_shape=0x7f020118;

        public static final int em_btn_gray_selector=0x7f020119;

        public static final int em_btn_green_normal_shape=0x7f02011a;

        public static final int em_btn_green_pressed_shape=0x7f02011b;

        public static final int em_btn_green_selector=0x7f02011c;

        public static final int em_btn_logout_normal_shape=0x7f02011d;

        public static final int em_btn_logout_pressed_shape=0x7f02011e;

        public static final int em_btn_style_alert_dialog_background=0x7f02011f;

        public static final int em_btn_style_alert_dialog_special=0x7f020120;

        public static final int em_btn_white_normal_shape=0x7f020121;

        public static final int em_btn_white_pressed_shape=0x7f020122;

        public static final int em_btn_white_selector=0x7f020123;

        public static final int em_button_bg=0x7f020124;

        public static final int em_button_login_bg=0x7f020125;

        public static final int em_button_myprofile_selector=0x7f020126;

        public static final int em_button_normal_shape=0x7f020127;

        public static final int em_button_register_bg=0x7f020128;

        public static final int em_button_selector_shape=0x7f020129;

        public static final int em_call_answer_bg=0x7f02012a;

        public static final int em_call_hangup_bg=0x7f02012b;

        public static final int em_camera_switch_normal=0x7f02012c;

        public static final int em_camera_switch_pressed=0x7f02012d;

        public static final int em_camera_switch_selector=0x7f02012e;

        public static final int em_chat_error_item_bg=0x7f02012f;

        public static final int em_chat_file_normal=0x7f020130;

        public static final int em_chat_file_pressed=0x7f020131;

        public static final int em_chat_file_selector=0x7f020132;

        public static final int em_chat_video_call_normal=0x7f020133;

        public static final int em_chat_video_call_pressed=0x7f020134;

        public static final int em_chat_video_call_selector=0x7f020135;

        public static final int em_chat_video_normal=0x7f020136;

        public static final int em_chat_video_pressed=0x7f020137;

        public static final int em_chat_video_selector=0x7f020138;

        public static final int em_chat_voice_call_normal=0x7f020139;

        public static final int em_chat_voice_call_pressed=0x7f02013a;

        public static final int em_chat_voice_call_selector=0x7f02013b;

        public static final int em_checkbox_bg_gray_selector=0x7f02013c;

        public static final int em_checkbox_bg_selector=0x7f02013d;

        public static final int em_confirm_dialog_bg2=0x7f02013e;

        public static final int em_confirm_dialog_bottom_bg=0x7f02013f;

        public static final int em_confirm_dialog_top_bg=0x7f020140;

        public static final int em_contact_list_normal=0x7f020141;

        public static final int em_contact_list_selected=0x7f020142;

        public static final int em_contact_list_togroup=0x7f020143;

        public static final int em_context_menu_item_bg=0x7f020144;

        public static final int em_conversation_normal=0x7f020145;

        public static final int em_conversation_selected=0x7f020146;

        public static final int em_create_group=0x7f020147;

        public static final int em_default_avatar=0x7f020148;

        public static final int em_default_face=0x7f020149;

        public static final int em_default_image=0x7f02014a;

        public static final int em_delete_expression=0x7f02014b;

        public static final int em_dx_checkbox_gray_on=0x7f02014c;

        public static final int em_dx_checkbox_off=0x7f02014d;

        public static final int em_dx_checkbox_on=0x7f02014e;

        public static final int em_empty_photo=0x7f02014f;

        public static final int em_group_icon=0x7f020150;

        public static final int em_groups_icon=0x7f020151;

        public static final int em_ic_launcher=0x7f020152;

        public static final int em_ic_right_arrow=0x7f020153;

        public static final int em_icon_account=0x7f020154;

        public static final int em_icon_marka=0x7f020155;

        public static final int em_icon_mute_normal=0x7f020156;

        public static final int em_icon_mute_on=0x7f020157;

        public static final int em_icon_pwd=0x7f020158;

        public static final int em_icon_speaker_normal=0x7f020159;

        public static final int em_icon_speaker_on=0x7f02015a;

        public static final int em_input_bar_bg_active=0x7f02015b;

        public static final int em_input_bar_bg_normal=0x7f02015c;

        public static final int em_location_msg=0x7f02015d;

        public static final int em_login_error_icon=0x7f02015e;

        public static final int em_logo_uidemo=0x7f02015f;

        public static final int em_main_bottom_item_bg=0x7f020160;

        public static final int em_mm_listitem_disable=0x7f020161;

        public static final int em_mm_listitem_grey_normal=0x7f020162;

        public static final int em_mm_listitem_pressed=0x7f020163;

        public static final int em_mm_listitem_simple=0x7f020164;

        public static final int em_mm_title_act_btn=0x7f020165;

        public static final int em_mm_title_act_btn_normal=0x7f020166;

        public static final int em_mm_title_act_btn_pressed=0x7f020167;

        public static final int em_mm_title_back=0x7f020168;

        public static final int em_mm_title_remove=0x7f020169;

        public static final int em_msg_state_fail_resend=0x7f02016a;

        public static final int em_msg_state_fail_resend_pressed=0x7f02016b;

        public static final int em_new_friends_icon=0x7f02016c;

        public static final int em_nickename_input_bg=0x7f02016d;

        public static final int em_photogrid_list_selector=0x7f02016e;

        public static final int em_profile_headphoto_update_icon=0x7f02016f;

        public static final int em_red_circle=0x7f020170;

        public static final int em_right_arrow_icon=0x7f020171;

        public static final int em_roominfo_add_btn=0x7f020172;

        public static final int em_roominfo_add_btn_normal=0x7f020173;

        public static final int em_roominfo_add_btn_pressed=0x7f020174;

        public static final int em_seabar_input=0x7f020175;

        public static final int em_search_bar_icon_normal=0x7f020176;

        public static final int em_search_clear_normal=0x7f020177;

        public static final int em_search_clear_pressed=0x7f020178;

        public static final int em_settings_normal=0x7f020179;

        public static final int em_settings_selected=0x7f02017a;

        public static final int em_show_head_toast_bg=0x7f02017b;

        public static final int em_slidetab_bg_press=0x7f02017c;

        public static final int em_smiley_add_btn=0x7f02017d;

        public static final int em_smiley_add_btn_nor=0x7f02017e;

        public static final int em_smiley_add_btn_pressed=0x7f02017f;

        public static final int em_smiley_minus_btn=0x7f020180;

        public static final int em_smiley_minus_btn_nor=0x7f020181;

        public static final int em_smiley_minus_btn_pressed=0x7f020182;

        public static final int em_splash=0x7f020183;

        public static final int em_splash_gradient=0x7f020184;

        public static final int em_splash_logo=0x7f020185;

        public static final int em_tab_chat_bg=0x7f020186;

        public static final int em_tab_contact_list_bg=0x7f020187;

        public static final int em_tab_setting_bg=0x7f020188;

        public static final int em_tab_unread_bg=0x7f020189;

        public static final int em_to_group_details_normal=0x7f02018a;

        public static final int em_type_select_btn_nor=0x7f02018b;

        public static final int em_type_select_btn_pressed=0x7f02018c;

        public static final int em_unread_count_bg=0x7f02018d;

        public static final int em_unread_dot=0x7f02018e;

        public static final int em_video_download_btn_nor=0x7f02018f;

        public static final int em_video_play_btn_small_nor=0x7f020190;

        public static final int em_video_recorder_start_btn=0x7f020191;

        public static final int em_video_recorder_stop_btn=0x7f020192;

        public static final int em_voice_call_hangup_bg=0x7f020193;

        public static final int em_voice_unread=0x7f020194;

        public static final int em_welcom_logo=0x7f020195;

        public static final int escalator_down_1=0x7f020196;

        public static final int escalator_down_2=0x7f020197;

        public static final int escalator_down_3=0x7f020198;

        public static final int escalator_down_4=0x7f020199;

        public static final int escalator_down_5=0x7f02019a;

        public static final int escalator_down_6=0x7f02019b;

        public static final int escalator_down_7=0x7f02019c;

        public static final int escalator_up_1=0x7f02019d;

        public static final int escalator_up_2=0x7f02019e;

        public static final int escalator_up_3=0x7f02019f;

        public static final int escalator_up_4=0x7f0201a0;

        public static final int escalator_up_5=0x7f0201a1;

        public static final int escalator_up_6=0x7f0201a2;

        public static final int escalator_up_7=0x7f0201a3;

        public static final int fault=0x7f0201a4;

        public static final int fault_cur=0x7f0201a5;

        public static final int fault_no=0x7f0201a6;

        public static final int fault_press=0x7f0201a7;

        public static final int file=0x7f0201a8;

        public static final int file_press=0x7f0201a9;

        public static final int folderopen=0x7f0201aa;

        public static final int footer_bg=0x7f0201ab;

        public static final int friend_share=0x7f0201ac;

        public static final int friend_share1=0x7f0201ad;

        public static final int gchd=0x7f0201ae;

        public static final int gchd1=0x7f0201af;

        public static final int helpnotify=0x7f0201b0;

        public static final int ic_action=0x7f0201b1;

        public static final int ic_action_search=0x7f0201b2;

        public static final int ic_blue=0x7f0201b3;

        public static final int ic_brown=0x7f0201b4;

        public static final int ic_cyan=0x7f0201b5;

        public static final int ic_darkblue=0x7f0201b6;

        public static final int ic_debugger=0x7f0201b7;

        public static final int ic_debugger1=0x7f0201b8;

        public static final int ic_devcon=0x7f0201b9;

        public static final int ic_escalator=0x7f0201ba;

        public static final int ic_escalatorb=0x7f0201bb;

        public static final int ic_gold=0x7f0201bc;

        public static final int ic_green=0x7f0201bd;

        public static final int ic_helper=0x7f0201be;

        public static final int ic_helperb=0x7f0201bf;

        public static final int ic_launcher=0x7f0201c0;

        public static final int ic_locker=0x7f0201c1;

        public static final int ic_lockerb=0x7f0201c2;

        public static final int ic_login=0x7f0201c3;

        public static final int ic_loginb=0x7f0201c4;

        public static final int ic_magenta=0x7f0201c5;

        public static final int ic_purple=0x7f0201c6;

        public static final int ic_red=0x7f0201c7;

        public static final int ic_setlang=0x7f0201c8;

        public static final int ic_setlangb=0x7f0201c9;

        public static final int ic_setting=0x7f0201ca;

        public static final int ic_settingb=0x7f0201cb;

        public static final int ic_shelf_category_divider=0x7f0201cc;

        public static final int ic_softreg=0x7f0201cd;

        public static final int ic_top_bar_category=0x7f0201ce;

        public static final int ic_yellow=0x7f0201cf;

        public static final int icon_002=0x7f0201d0;

        public static final int icon_002_cover=0x7f0201d1;

        public static final int icon_007=0x7f0201d2;

        public static final int icon_007_cover=0x7f0201d3;

        public static final int icon_010=0x7f0201d4;

        public static final int icon_010_cover=0x7f0201d5;

        public static final int icon_012=0x7f0201d6;

        public static final int icon_012_cover=0x7f0201d7;

        public static final int icon_013=0x7f0201d8;

        public static final int icon_013_cover=0x7f0201d9;

        public static final int icon_018=0x7f0201da;

        public static final int icon_018_cover=0x7f0201db;

        public static final int icon_019=0x7f0201dc;

        public static final int icon_019_cover=0x7f0201dd;

        public static final int icon_020=0x7f0201de;

        public static final int icon_020_cover=0x7f0201df;

        public static final int icon_021=0x7f0201e0;

        public static final int icon_021_cover=0x7f0201e1;

        public static final int icon_022=0x7f0201e2;

        public static final int icon_022_cover=0x7f0201e3;

        public static final int icon_024=0x7f0201e4;

        public static final int icon_024_cover=0x7f0201e5;

        public static final int icon_027=0x7f0201e6;

        public static final int icon_027_cover=0x7f0201e7;

        public static final int icon_029=0x7f0201e8;

        public static final int icon_029_cover=0x7f0201e9;

        public static final int icon_030=0x7f0201ea;

        public static final int icon_030_cover=0x7f0201eb;

        public static final int icon_035=0x7f0201ec;

        public static final int icon_035_cover=0x7f0201ed;

        public static final int icon_040=0x7f0201ee;

        public static final int icon_040_cover=0x7f0201ef;

        public static final int icon_arrow1=0x7f0201f0;

        public static final int icon_arrow2=0x7f0201f1;

        public static final int icon_login_down=0x7f0201f2;

        public static final int icon_login_up=0x7f0201f3;

        public static final int image1=0x7f0201f4;

        public static final int image2=0x7f0201f5;

        public static final int image3=0x7f0201f6;

        public static final int image4=0x7f0201f7;

        public static final int img_frame_background=0x7f0201f8;

        public static final int left=0x7f0201f9;

        public static final int leftimage=0x7f0201fa;

        public static final int lifecall=0x7f0201fb;

        public static final int linecolor=0x7f020278;

        public static final int login_edit_normal=0x7f0201fc;

        public static final int lyyy=0x7f0201fd;

        public static final int lyyy1=0x7f0201fe;

        public static final int main_page_item_bg=0x7f0201ff;

        public static final int menu=0x7f020200;

        public static final int mobile=0x7f020201;

        public static final int more=0x7f020202;

        public static final int more_press=0x7f020203;

        public static final int my_doctor=0x7f020204;

        public static final int my_doctor1=0x7f020205;

        public static final int my_father=0x7f020206;

        public static final int my_friend=0x7f020207;

        public static final int my_friend1=0x7f020208;

        public static final int my_friends=0x7f020209;

        public static final int my_mother=0x7f02020a;

        public static final int my_order=0x7f02020b;

        public static final int my_order1=0x7f02020c;

        public static final int my_record=0x7f02020d;

        public static final int my_record1=0x7f02020e;

        public static final int no=0x7f02020f;

        public static final int off=0x7f020210;

        public static final int on=0x7f020211;

        public static final int personal_center=0x7f020212;

        public static final int popup_coner=0x7f020213;

        public static final int progress_bar_drawable=0x7f020214;

        public static final int qpyy=0x7f020215;

        public static final int qpyy1=0x7f020216;

        public static final int qq=0x7f020217;

        public static final int rcd_cancel_icon=0x7f020218;

        public static final int right=0x7f020219;

        public static final int right_arrow22=0x7f02021a;

        public static final int rightimage=0x7f02021b;

        public static final int rightimage11=0x7f02021c;

        public static final int rightimage44=0x7f02021d;

        public static final int rightimagesmall=0x7f02021e;

        public static final int rsc_am_ok_click=0x7f02021f;

        public static final int rsc_am_ok_default=0x7f020220;

        public static final int saoma=0x7f020221;

        public static final int saoyisao=0x7f020222;

        public static final int sc_am_ok_click=0x7f020223;

        public static final int sc_am_ok_default=0x7f020224;

        public static final int sc_message_box_bubble=0x7f020225;

        public static final int scrollview_header=0x7f020226;

        public static final int selector_btn=0x7f020227;

        public static final int serifs=0x7f020228;

        public static final int shuaige=0x7f020229;

        public static final int tab_address_normal=0x7f02022a;

        public static final int tab_ask=0x7f02022b;

        public static final int tab_bang=0x7f02022c;

        public static final int tab_bang_click=0x7f02022d;

        public static final int tab_bg=0x7f02022e;

        public static final int tab_find=0x7f02022f;

        public static final int tab_findclick=0x7f020230;

        public static final int tab_home=0x7f020231;

        public static final int tab_home_click=0x7f020232;

        public static final int tab_myzone_opacity=0x7f020233;

        public static final int tab_person=0x7f020234;

        public static final int tab_person_click=0x7f020235;

        public static final int tb_munion_icon=0x7f020236;

        public static final int tb_munion_item_selector=0x7f020237;

        public static final int u22=0x7f020238;

        public static final int u24=0x7f020239;

        public static final int u26=0x7f02023a;

        public static final int u28=0x7f02023b;

        public static final int u30=0x7f02023c;

        public static final int u32=0x7f02023d;

        public static final int u34=0x7f02023e;

        public static final int u79=0x7f02023f;

        public static final int u81=0x7f020240;

        public static final int u83=0x7f020241;

        public static final int u84=0x7f020242;

        public static final int umeng_common_gradient_green=0x7f020243;

        public static final int umeng_common_gradient_orange=0x7f020244;

        public static final int umeng_common_gradient_red=0x7f020245;

        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020246;

        public static final int umeng_update_btn_check_off_holo_light=0x7f020247;

        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020248;

        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020249;

        public static final int umeng_update_btn_check_on_holo_light=0x7f02024a;

        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02024b;

        public static final int umeng_update_button_cancel_bg_focused=0x7f02024c;

        public static final int umeng_update_button_cancel_bg_normal=0x7f02024d;

        public static final int umeng_update_button_cancel_bg_selector=0x7f02024e;

        public static final int umeng_update_button_cancel_bg_tap=0x7f02024f;

        public static final int umeng_update_button_check_selector=0x7f020250;

        public static final int umeng_update_button_close_bg_selector=0x7f020251;

        public static final int umeng_update_button_ok_bg_focused=0x7f020252;

        public static final int umeng_update_button_ok_bg_normal=0x7f020253;

        public static final int umeng_update_button_ok_bg_selector=0x7f020254;

        public static final int umeng_update_button_ok_bg_tap=0x7f020255;

        public static final int umeng_update_close_bg_normal=0x7f020256;

        public static final int umeng_update_close_bg_tap=0x7f020257;

        public static final int umeng_update_dialog_bg=0x7f020258;

        public static final int umeng_update_title_bg=0x7f020259;

        public static final int umeng_update_wifi_disable=0x7f02025a;

        public static final int uncheck=0x7f02025b;

        public static final int up_down_b=0x7f02025c;

        public static final int voice_rcd_btn_disable=0x7f02025d;

        public static final int voice_rcd_btn_nor=0x7f02025e;

        public static final int voice_rcd_btn_pressed=0x7f02025f;

        public static final int voice_rcd_cancel_bg=0x7f020260;

        public static final int voice_rcd_cancel_bg_focused=0x7f020261;

        public static final int voice_rcd_hint=0x7f020262;

        public static final int voice_rcd_hint_bg=0x7f020263;

        public static final int voice_to_short=0x7f020264;

        public static final int watch_on=0x7f020265;

        public static final int watch_on_press=0x7f020266;

        public static final int whhd=0x7f020267;

        public static final int whhd1=0x7f020268;

        public static final int wode=0x7f020269;

        public static final int write_operation_diary=0x7f02026a;

        public static final int wwj_748=0x7f02026b;

        public static final int xding_green=0x7f02026c;

        public static final int xding_red=0x7f02026d;

        public static final int xding_yallow=0x7f02026e;

        public static final int xt_green=0x7f02026f;

        public static final int xt_red=0x7f020270;

        public static final int xt_yallow=0x7f020271;

        public static final int xy_green=0x7f020272;

        public static final int xy_red=0x7f020273;

        public static final int xyang_green=0x7f020274;

        public static final int xyang_red=0x7f020275;

        public static final int youce=0x7f020276;

        public static final int zoom=0x7f020277;
    }

    public static final class id {

        public static final int ItemText=0x7f070200;

        public static final int ItemTitle=0x7f0701ff;

        public static final int MyListItem=0x7f0701fe;

        public static final int action_bar_title=0x7f07000e;

        public static final int ad_image=0x7f07021e;

        public static final int add_list_friends=0x7f0700d6;

        public static final int add_to_blacklist=0x7f070241;

        public static final int alert_message=0x7f070080;

        public static final int application_item=0x7f07013a;

        public static final int attention_user=0x7f070005;

        public static final int avatar=0x7f070097;

        public static final int avatar_container=0x7f070096;

        public static final int background_img=0x7f070002;

        public static final int badge_delete=0x7f070154;

        public static final int bmapView=0x7f07007a;

        public static final int browserItemIcon=0x7f07002c;

        public static final int browserItemText=0x7f07002d;

        public static final int browserTabHost=0x7f07002b;

        public static final int bt_DeSelectAll=0x7f0701c0;

        public static final int btnAntiTrouble=0x7f0701b3;

        public static final int btnAskHelp=0x7f0701ba;

        public static final int btnBasicSet=0x7f070046;

        public static final int btnBoxIns=0x7f070183;

        public static final int btnBoxOuts=0x7f070184;

        public static final int btnCallLift=0x7f0701ad;

        public static final int btnCallTest=0x7f07002e;

        public static final int btnCancelRec=0x7f0701c6;

        public static final int btnCancelSelectAll=0x7f0701bf;

        public static final int btnCodecAdj=0x7f070049;

        public static final int btnConnect=0x7f070029;

        public static final int btnCulturalRecreation=0x7f07005f;

        public static final int btnDelMsg=0x7f070040;

        public static final int btnDelete=0x7f0701a8;

        public static final int btnDoctorConsultation=0x7f070202;

        public static final int btnDomesticCall=0x7f070206;

        public static final int btnDownload=0x7f0701a7;

        public static final int btnDriverState=0x7f070187;

        public static final int btnFastRun=0x7f0701af;

        public static final int btnFlatBed=0x7f0701b2;

        public static final int btnHealthControl=0x7f07005d;

        public static final int btnLifeCall=0x7f070063;

        public static final int btnLifeCall1=0x7f070205;

        public static final int btnLifeCare=0x7f070059;

        public static final int btnLogin=0x7f0701ed;

        public static final int btnLogout=0x7f0701ee;

        public static final int btnMainBoardIns=0x7f070181;

        public static final int btnMainBoardOuts=0x7f070182;

        public static final int btnMedicalExamination=0x7f070203;

        public static final int btnMotorLearn=0x7f070047;

        public static final int btnOldAge=0x7f070061;

        public static final int btnOutcallCom=0x7f0701ae;

        public static final int btnParaSet=0x7f07003d;

        public static final int btnParaSync=0x7f07003e;

        public static final int btnPersonalCenter=0x7f0701f2;

        public static final int btnReClosed=0x7f0701b0;

        public static final int btnRegister=0x7f0701ef;

        public static final int btnReset=0x7f07002a;

        public static final int btnRestoreFact=0x7f0701bb;

        public static final int btnRunRec=0x7f07003f;

        public static final int btnRunTest=0x7f070036;

        public static final int btnSaftCheckFloor=0x7f0701b1;

        public static final int btnSelectAll=0x7f0701be;

        public static final int btnSetAnalog=0x7f07018a;

        public static final int btnSetDigit=0x7f07018c;

        public static final int btnSetVal=0x7f070179;

        public static final int btnStart=0x7f07018e;

        public static final int btnStartMotorLearn=0x7f07016d;

        public static final int btnStartRec=0x7f0701c5;

        public static final int btnStartWellholeLearn=0x7f07023f;

        public static final int btnSysInfo=0x7f070185;

        public static final int btnSysStats=0x7f070186;

        public static final int btnUpload=0x7f0701a5;

        public static final int btnViewMenu=0x7f0701bc;

        public static final int btnWellLearn=0x7f070048;

        public static final int btn_add_to_group=0x7f0700f8;

        public static final int btn_address_list=0x7f070104;

        public static final int btn_answer_call=0x7f070131;

        public static final int btn_bottom=0x7f0701b5;

        public static final int btn_cancel=0x7f070081;

        public static final int btn_container_address_list=0x7f070103;

        public static final int btn_container_conversation=0x7f070101;

        public static final int btn_container_setting=0x7f070106;

        public static final int btn_conversation=0x7f070102;

        public static final int btn_exit=0x7f070158;

        public static final int btn_exit_grp=0x7f0700f2;

        public static final int btn_exitdel_grp=0x7f0700f3;

        public static final int btn_hangup_call=0x7f07012e;

        public static final int btn_location_send=0x7f070079;

        public static final int btn_logout=0x7f070150;

        public static final int btn_more=0x7f0700c5;

        public static final int btn_ok=0x7f070082;

        public static final int btn_param_set=0x7f0701d3;

        public static final int btn_press_to_speak=0x7f0700bf;

        public static final int btn_rcd=0x7f0701b6;

        public static final int btn_refuse_call=0x7f070130;

        public static final int btn_save=0x7f07010e;

        public static final int btn_search=0x7f070112;

        public static final int btn_send=0x7f0700c6;

        public static final int btn_set_mode_keyboard=0x7f0700be;

        public static final int btn_set_mode_voice=0x7f0700bd;

        public static final int btn_setting=0x7f070107;

        public static final int bubble=0x7f07009f;

        public static final int button_avatar=0x7f070152;

        public static final int button_scan=0x7f070028;

        public static final int button_uploadlog=0x7f0700e0;

        public static final int cancelConnect=0x7f070050;

        public static final int cbNewProto=0x7f07001d;

        public static final int cb_member_inviter=0x7f07010c;

        public static final int cb_public=0x7f07010a;

        public static final int cb_sel=0x7f0701d2;

        public static final int chat_menu_container=0x7f0700b7;

        public static final int chat_room_item=0x7f07013c;

        public static final int chat_swipe_layout=0x7f070084;

        public static final int chatting_content_iv=0x7f0700a8;

        public static final int chatting_length_iv=0x7f0700ab;

        public static final int chatting_size_iv=0x7f0700aa;

        public static final int chatting_status_btn=0x7f0700ac;

        public static final int chatting_video_data_area=0x7f0700a9;

        public static final int checkbox=0x7f07015f;

        public static final int chronometer=0x7f070124;

        public static final int clear_all_history=0x7f0700ed;

        public static final int close=0x7f070001;

        public static final int confirm_password=0x7f070116;

        public static final int connectFatherButton=0x7f07004e;

        public static final int connectMotherButton=0x7f07004b;

        public static final int contact_list=0x7f07008f;

        public static final int contactitem_name=0x7f0701e8;

        public static final int container=0x7f0700dd;

        public static final int container_to_group=0x7f0700dc;

        public static final int content=0x7f070068;

        public static final int content_container=0x7f07008e;

        public static final int content_frame=0x7f07001e;

        public static final int content_iv=0x7f070056;

        public static final int content_title_tv=0x7f070054;

        public static final int content_tv=0x7f070055;

        public static final int contentlayout=0x7f0701e5;

        public static final int del_re=0x7f070238;

        public static final int delete_contact=0x7f070240;

        public static final int delete_conversation=0x7f070245;

        public static final int detailpop_detail=0x7f07020a;

        public static final int detailpop_title=0x7f070209;

        public static final int drawer_img=0x7f07000f;

        public static final int dspop_currentout=0x7f070073;

        public static final int dspop_dcvolt=0x7f070074;

        public static final int dspop_freqact=0x7f070071;

        public static final int dspop_freqgive=0x7f07006e;

        public static final int dspop_freqout=0x7f07006f;

        public static final int dspop_freqslp=0x7f070070;

        public static final int dspop_invs=0x7f07006d;

        public static final int dspop_invtemp=0x7f070077;

        public static final int dspop_powerout=0x7f070076;

        public static final int dspop_recttemp=0x7f070078;

        public static final int dspop_title=0x7f07006c;

        public static final int dspop_torqout=0x7f070075;

        public static final int dspop_voltout=0x7f070072;

        public static final int editDevAddr=0x7f070015;

        public static final int editDevId=0x7f07001b;

        public static final int editDevPort=0x7f070018;

        public static final int editLoginName=0x7f0701eb;

        public static final int editLoginPwd=0x7f0701ec;

        public static final int editRegKey=0x7f070219;

        public static final int editText1=0x7f070214;

        public static final int edit_group_introduction=0x7f070109;

        public static final int edit_group_name=0x7f070108;

        public static final int edit_note=0x7f0700d8;

        public static final int edittext=0x7f0700e2;

        public static final int edittext_layout=0x7f0700c0;

        public static final int email_contanier=0x7f0700f5;

        public static final int emojicon=0x7f070092;

        public static final int emojicon_menu_container=0x7f0700bb;

        public static final int etFilename=0x7f0701a6;

        public static final int etLightScreenLen=0x7f07023d;

        public static final int etPass=0x7f070066;

        public static final int etTestCount=0x7f070035;

        public static final int et_input_nickname=0x7f07010d;

        public static final int et_search_id=0x7f070113;

        public static final int et_sendmessage=0x7f0700c1;

        public static final int etparamVal=0x7f070176;

        public static final int extend_menu=0x7f0700ba;

        public static final int extend_menu_container=0x7f0700b9;

        public static final int fault_code=0x7f07017b;

        public static final int fault_date=0x7f07017d;

        public static final int fault_subcode=0x7f07017c;

        public static final int fl_error_item=0x7f070090;

        public static final int floating_header=0x7f0700c8;

        public static final int fragment_container=0x7f070010;

        public static final int frame_forum=0x7f07005b;

        public static final int frame_forum111=0x7f07004a;

        public static final int frame_forum444=0x7f07004d;

        public static final int frame_home=0x7f070057;

        public static final int goToButton=0x7f0701ce;

        public static final int gridView=0x7f0700de;

        public static final int gridview=0x7f070088;

        public static final int group_item=0x7f07013b;

        public static final int group_name=0x7f0700e3;

        public static final int gvAnalog=0x7f07018b;

        public static final int gvDigital=0x7f07018d;

        public static final int gvRunrecCurv=0x7f0701c8;

        public static final int header=0x7f07009c;

        public static final int ic_right_arrow=0x7f07011e;

        public static final int iconlayout_left=0x7f0701e6;

        public static final int iconlayout_right=0x7f0701e9;

        public static final int image=0x7f07007b;

        public static final int imageView=0x7f070137;

        public static final int imageView1=0x7f070235;

        public static final int imageview=0x7f070159;

        public static final int img1=0x7f070237;

        public static final int indicator=0x7f0700da;

        public static final int indicator_view=0x7f0700ca;

        public static final int input_menu=0x7f07008a;

        public static final int ins_func=0x7f0701d8;

        public static final int ins_logic=0x7f0701d9;

        public static final int ins_name=0x7f0701d6;

        public static final int ins_onoff=0x7f0701d7;

        public static final int itemFilename=0x7f070180;

        public static final int itemFuncode=0x7f070021;

        public static final int itemImage=0x7f0701f6;

        public static final int itemParamName=0x7f07020d;

        public static final int itemSpin=0x7f070022;

        public static final int itemText=0x7f0701f7;

        public static final int itemVal1=0x7f07017e;

        public static final int itemVal2=0x7f07017f;

        public static final int item_radiobutton=0x7f0701da;

        public static final int item_radioimg=0x7f0701db;

        public static final int item_radiotext=0x7f0701dc;

        public static final int itemicon_right=0x7f0701ea;

        public static final int ivLeftDoor=0x7f0701cc;

        public static final int ivPopUp=0x7f0701b4;

        public static final int ivRightDoor=0x7f070191;

        public static final int ivRunDir=0x7f07018f;

        public static final int iv_avatar=0x7f070153;

        public static final int iv_call_icon=0x7f0700ad;

        public static final int iv_expression=0x7f070093;

        public static final int iv_face_checked=0x7f0700c4;

        public static final int iv_face_normal=0x7f0700c3;

        public static final int iv_handsfree=0x7f07012d;

        public static final int iv_icon=0x7f0700b4;

        public static final int iv_mute=0x7f07012c;

        public static final int iv_neterror=0x7f070135;

        public static final int iv_password=0x7f0700fd;

        public static final int iv_password2=0x7f070115;

        public static final int iv_splash_logo=0x7f070118;

        public static final int iv_switch_close=0x7f0700ce;

        public static final int iv_switch_open=0x7f0700cd;

        public static final int iv_unread_voice=0x7f0700b0;

        public static final int iv_userhead=0x7f070039;

        public static final int iv_username=0x7f0700fa;

        public static final int iv_voice=0x7f0700ae;

        public static final int keyboard_view=0x7f070178;

        public static final int layoutRelative=0x7f0701f5;

        public static final int layout_text=0x7f0701e7;

        public static final int lbLearnMode=0x7f070169;

        public static final int lbLiftState=0x7f070163;

        public static final int lbMotorType=0x7f070165;

        public static final int left_image=0x7f0700d1;

        public static final int left_layout=0x7f0700d0;

        public static final int linew=0x7f0701f0;

        public static final int list=0x7f070085;

        public static final int listAnalogChanSel=0x7f070020;

        public static final int listChooseRecParam=0x7f0701c2;

        public static final int listContact=0x7f070188;

        public static final int listContent=0x7f0701ac;

        public static final int listDevice=0x7f070064;

        public static final int listFile=0x7f0701a9;

        public static final int listRecFile=0x7f0701c7;

        public static final int listTermStatus=0x7f07020b;

        public static final int listView=0x7f070208;

        public static final int listViewSelParams=0x7f0701cb;

        public static final int list_itease_layout=0x7f070095;

        public static final int listview=0x7f0701b7;

        public static final int ll_black_list=0x7f070149;

        public static final int ll_bottom_container=0x7f07012a;

        public static final int ll_btns=0x7f070121;

        public static final int ll_coming_call=0x7f07012f;

        public static final int ll_diagnose=0x7f07014b;

        public static final int ll_face_container=0x7f070086;

        public static final int ll_group=0x7f070161;

        public static final int ll_loading=0x7f0700a6;

        public static final int ll_open_invite=0x7f07010b;

        public static final int ll_set_push_nick=0x7f07014c;

        public static final int ll_surface_baseline=0x7f070129;

        public static final int ll_top_container=0x7f070122;

        public static final int ll_user=0x7f0700d9;

        public static final int ll_user_profile=0x7f07014a;

        public static final int ll_voice_control=0x7f07012b;

        public static final int loading=0x7f0700f4;

        public static final int loading_bar=0x7f070155;

        public static final int loading_layout=0x7f07007d;

        public static final int loading_text=0x7f070156;

        public static final int local_surface=0x7f070128;

        public static final int lvFaultList=0x7f070189;

        public static final int lvLearnResult=0x7f07016f;

        public static final int lvParamItem=0x7f070012;

        public static final int mProgress=0x7f070043;

        public static final int mVideoView=0x7f07015b;

        public static final int mainLayout=0x7f0700ff;

        public static final int main_bottom=0x7f070100;

        public static final int mbin_table=0x7f0701fa;

        public static final int mbin_title=0x7f0701f9;

        public static final int menu_frame=0x7f0701fb;

        public static final int menu_frame_two=0x7f0701fc;

        public static final int message=0x7f070069;

        public static final int message_list=0x7f07008b;

        public static final int mic_image=0x7f0700d4;

        public static final int msg_state=0x7f07009b;

        public static final int msg_status=0x7f0700b1;

        public static final int my_personal_center=0x7f07000d;

        public static final int name=0x7f070099;

        public static final int negativeButton=0x7f07006b;

        public static final int new_devices=0x7f070027;

        public static final int open=0x7f070000;

        public static final int opposite_surface=0x7f070120;

        public static final int pageNumberTextEdit=0x7f0701cd;

        public static final int pager=0x7f0701c1;

        public static final int pager_view=0x7f0700c9;

        public static final int paired_devices=0x7f070025;

        public static final int paopao=0x7f0701f8;

        public static final int param_funcode=0x7f0701cf;

        public static final int param_name=0x7f0701d0;

        public static final int param_val=0x7f0701d1;

        public static final int parasSetTitle=0x7f07001f;

        public static final int password=0x7f0700fe;

        public static final int pb_load_local=0x7f07007c;

        public static final int percentage=0x7f0700a7;

        public static final int positiveButton=0x7f07006a;

        public static final int primary_menu=0x7f070091;

        public static final int primary_menu_container=0x7f0700b8;

        public static final int profile_image=0x7f0701dd;

        public static final int progressBar=0x7f07007e;

        public static final int progressBar1=0x7f07023b;

        public static final int progress_bar=0x7f0700a1;

        public static final int progress_frame=0x7f070220;

        public static final int promoter_frame=0x7f07021f;

        public static final int query=0x7f0700b5;

        public static final int radio=0x7f070065;

        public static final int rbAsynMotor=0x7f070167;

        public static final int rbForbid=0x7f070033;

        public static final int rbNoLoadLearn=0x7f07016b;

        public static final int rbNoResp=0x7f070031;

        public static final int rbPermit=0x7f070034;

        public static final int rbResp=0x7f070030;

        public static final int rbSyncMotor=0x7f070168;

        public static final int rbWithLoadLearn=0x7f07016c;

        public static final int rcChat_popup=0x7f0701b8;

        public static final int realtabcontent=0x01020000;

        public static final int recorder_start=0x7f07015c;

        public static final int recorder_stop=0x7f07015d;

        public static final int recording_hint=0x7f0700d5;

        public static final int remove=0x7f070246;

        public static final int rgLearnMode=0x7f07016a;

        public static final int rgMotorType=0x7f070166;

        public static final int rgProtectForbid=0x7f070032;

        public static final int rgRespOutcall=0x7f07002f;

        public static final int right_image=0x7f0700d3;

        public static final int right_layout=0x7f0700d2;

        public static final int rl_blacklist=0x7f0700ef;

        public static final int rl_bottom=0x7f0700bc;

        public static final int rl_change_group_name=0x7f0700ee;

        public static final int rl_error_item=0x7f07013e;

        public static final int rl_face=0x7f0700c2;

        public static final int rl_group=0x7f07015e;

        public static final int rl_group_id=0x7f0700e4;

        public static final int rl_group_nick=0x7f0700e7;

        public static final int rl_group_owner=0x7f0700ea;

        public static final int rl_nickname=0x7f07011c;

        public static final int rl_password=0x7f0700fc;

        public static final int rl_searched_group=0x7f070114;

        public static final int rl_switch_block_groupmsg=0x7f0700f0;

        public static final int rl_switch_chatroom_owner_leave=0x7f07014e;

        public static final int rl_switch_notification=0x7f07013f;

        public static final int rl_switch_sound=0x7f070142;

        public static final int rl_switch_speaker=0x7f070147;

        public static final int rl_switch_vibrate=0x7f070145;

        public static final int rl_title_bar=0x7f070110;

        public static final int rl_username=0x7f0700f9;

        public static final int robot_item=0x7f07013d;

        public static final int root=0x7f0700cf;

        public static final int root_layout=0x7f07011f;

        public static final int rootlayout=0x7f0701e4;

        public static final int runstats_power=0x7f070210;

        public static final int runstats_poweron=0x7f07020f;

        public static final int runstats_runtime=0x7f070212;

        public static final int runstats_runtimes=0x7f070211;

        public static final int runstats_title=0x7f07020e;

        public static final int sc_img1=0x7f070239;

        public static final int scroll_view=0x7f070003;

        public static final int scroll_view_head=0x7f070004;

        public static final int search=0x7f0700d7;

        public static final int search_bar_view=0x7f07008d;

        public static final int search_clear=0x7f0700b6;

        public static final int seekBar1=0x7f0701c4;

        public static final int seekBar2=0x7f0701ca;

        public static final int separator_tv=0x7f070213;

        public static final int si_custcode=0x7f07021d;

        public static final int si_devid=0x7f07021b;

        public static final int si_softver=0x7f07021c;

        public static final int si_title=0x7f07021a;

        public static final int sidebar=0x7f0700c7;

        public static final int signature=0x7f07009d;

        public static final int slidingLayout=0x7f0701b9;

        public static final int spLayers=0x7f070011;

        public static final int splash_root=0x7f070117;

        public static final int status_msg=0x7f070221;

        public static final int swing_card=0x7f070134;

        public static final int swipe_layout=0x7f070151;

        public static final int switch_btn=0x7f0700f1;

        public static final int switch_notification=0x7f070140;

        public static final int switch_owner_leave=0x7f07014f;

        public static final int switch_sound=0x7f070143;

        public static final int switch_speaker=0x7f070148;

        public static final int switch_vibrate=0x7f070146;

        public static final int tab1=0x7f070207;

        public static final int tab_bang=0x7f07005c;

        public static final int tab_bar=0x7f0700cb;

        public static final int tab_container=0x7f0700cc;

        public static final int tab_home_click=0x7f070058;

        public static final int tab_jkgl_text=0x7f07005e;

        public static final int tab_lnyp_text=0x7f070062;

        public static final int tab_shzl_text=0x7f07005a;

        public static final int tab_whyl_text=0x7f070060;

        public static final int table_layout=0x7f07000c;

        public static final int text=0x7f070083;

        public static final int textView=0x7f07007f;

        public static final int textView1=0x7f070041;

        public static final int textView122=0x7f07004c;

        public static final int textView12223=0x7f07004f;

        public static final int textView2=0x7f070042;

        public static final int textView4=0x7f070014;

        public static final int textview=0x7f07015a;

        public static final int textview1=0x7f070141;

        public static final int textview2=0x7f070144;

        public static final int textview4=0x7f07014d;

        public static final int time=0x7f07009a;

        public static final int timestamp=0x7f07009e;

        public static final int title=0x7f070067;

        public static final int title_bar=0x7f070089;

        public static final int title_new_devices=0x7f070026;

        public static final int title_paired_devices=0x7f070024;

        public static final int topButton=0x7f0701f3;

        public static final int topLayout=0x7f070132;

        public static final int topTv=0x7f0701f4;

        public static final int top_bar=0x7f0700db;

        public static final int tv=0x7f0701bd;

        public static final int tvChan=0x7f070037;

        public static final int tvCurLayer=0x7f070190;

        public static final int tvCurPos=0x7f0701c9;

        public static final int tvDevId=0x7f07001a;

        public static final int tvDevPort=0x7f070017;

        public static final int tvDiscussMeeting=0x7f0701e0;

        public static final int tvFaultInfo=0x7f07023e;

        public static final int tvItemName=0x7f0701fd;

        public static final int tvLastlist=0x7f0701df;

        public static final int tvLearnResult=0x7f07016e;

        public static final int tvLiftState=0x7f070164;

        public static final int tvMyComments=0x7f0701e2;

        public static final int tvMyFavorites=0x7f0701e1;

        public static final int tvMySettings=0x7f0701e3;

        public static final int tvRecFilename=0x7f07020c;

        public static final int tvRecTime=0x7f0701c3;

        public static final int tvRegKey=0x7f070218;

        public static final int tvStateName=0x7f070023;

        public static final int tvStatusInfo1=0x7f070194;

        public static final int tvStatusInfo2=0x7f070197;

        public static final int tvStatusInfo3=0x7f07019a;

        public static final int tvStatusInfo4=0x7f07019d;

        public static final int tvStatusInfo5=0x7f0701a0;

        public static final int tvStatusLabel1=0x7f070193;

        public static final int tvStatusLabel2=0x7f070196;

        public static final int tvStatusLabel3=0x7f070199;

        public static final int tvStatusLabel4=0x7f07019c;

        public static final int tvStatusLabel5=0x7f07019f;

        public static final int tvToday=0x7f0701de;

        public static final int tvUUID=0x7f070216;

        public static final int tv_ack=0x7f0700b2;

        public static final int tv_admin=0x7f0700f6;

        public static final int tv_call_monitor=0x7f070127;

        public static final int tv_call_state=0x7f070123;

        public static final int tv_calling_duration=0x7f070133;

        public static final int tv_camera=0x7f0701d5;

        public static final int tv_chatcontent=0x7f07003a;

        public static final int tv_connect_errormsg=0x7f070136;

        public static final int tv_contact_details=0x7f070111;

        public static final int tv_delivered=0x7f0700b3;

        public static final int tv_file_name=0x7f0700a2;

        public static final int tv_file_size=0x7f0700a3;

        public static final int tv_file_state=0x7f0700a4;

        public static final int tv_groupName=0x7f070162;

        public static final int tv_group_id=0x7f0700e5;

        public static final int tv_group_id_value=0x7f0700e6;

        public static final int tv_group_nick=0x7f0700e8;

        public static final int tv_group_nick_value=0x7f0700e9;

        public static final int tv_group_owner=0x7f0700eb;

        public static final int tv_group_owner_value=0x7f0700ec;

        public static final int tv_introduction=0x7f0700f7;

        public static final int tv_is_p2p=0x7f070125;

        public static final int tv_length=0x7f0700af;

        public static final int tv_location=0x7f0700a5;

        public static final int tv_name=0x7f070094;

        public static final int tv_nick=0x7f070126;

        public static final int tv_nickname_description=0x7f07010f;

        public static final int tv_picture=0x7f0701d4;

        public static final int tv_selparamname=0x7f070232;

        public static final int tv_selparamval=0x7f070233;

        public static final int tv_sendtime=0x7f070038;

        public static final int tv_text=0x7f070157;

        public static final int tv_time=0x7f07003b;

        public static final int tv_title=0x7f0700e1;

        public static final int tv_userid=0x7f0700a0;

        public static final int tv_username=0x7f07003c;

        public static final int tv_version=0x7f0700df;

        public static final int tvcontactname=0x7f070052;

        public static final int tvcontactstatus=0x7f070053;

        public static final int tvcontactusername=0x7f070051;

        public static final int tvcurval=0x7f070172;

        public static final int tvdefaultval=0x7f070173;

        public static final int tvfaultcode=0x7f0701a1;

        public static final int tvfaultsubcode=0x7f0701a2;

        public static final int tvfile1=0x7f0701aa;

        public static final int tvfile2=0x7f0701ab;

        public static final int tvfuncode=0x7f070170;

        public static final int tvmaxval=0x7f070174;

        public static final int tvminval=0x7f070175;

        public static final int tvparamUnit=0x7f070177;

        public static final int tvparamname=0x7f070171;

        public static final int umeng_common_icon_view=0x7f070222;

        public static final int umeng_common_notification=0x7f070226;

        public static final int umeng_common_notification_controller=0x7f070223;

        public static final int umeng_common_progress_bar=0x7f070229;

        public static final int umeng_common_progress_text=0x7f070228;

        public static final int umeng_common_rich_notification_cancel=0x7f070225;

        public static final int umeng_common_rich_notification_continue=0x7f070224;

        public static final int umeng_common_title=0x7f070227;

        public static final int umeng_update_content=0x7f07022d;

        public static final int umeng_update_frame=0x7f07022a;

        public static final int umeng_update_id_cancel=0x7f070230;

        public static final int umeng_update_id_check=0x7f07022e;

        public static final int umeng_update_id_close=0x7f07022c;

        public static final int umeng_update_id_ignore=0x7f070231;

        public static final int umeng_update_id_ok=0x7f07022f;

        public static final int umeng_update_wifi_indicator=0x7f07022b;

        public static final int unread_address_number=0x7f070105;

        public static final int unread_msg_number=0x7f070098;

        public static final int update_blacklist=0x7f070243;

        public static final int update_contacts=0x7f070242;

        public static final int update_groups=0x7f070244;

        public static final int user_avatar=0x7f070008;

        public static final int user_book=0x7f070007;

        public static final int user_des=0x7f07000b;

        public static final int user_divider_layout=0x7f07000a;

        public static final int user_head_avatar=0x7f070119;

        public static final int user_head_headphoto_update=0x7f07011a;

        public static final int user_name=0x7f070009;

        public static final int user_nickname=0x7f07011d;

        public static final int user_post=0x7f070006;

        public static final int user_state=0x7f070160;

        public static final int user_username=0x7f07011b;

        public static final int username=0x7f0700fb;

        public static final int vPager=0x7f070087;

        public static final int video_data_area=0x7f070139;

        public static final int video_icon=0x7f070138;

        public static final int viewDevAddr=0x7f070013;

        public static final int viewDevId=0x7f070019;

        public static final int viewDevPort=0x7f070016;

        public static final int viewDevUUID=0x7f070215;

        public static final int viewProtocol=0x7f07001c;

        public static final int viewRegKey=0x7f070217;

        public static final int viewStatus1=0x7f070192;

        public static final int viewStatus2=0x7f070195;

        public static final int viewStatus3=0x7f070198;

        public static final int viewStatus4=0x7f07019b;

        public static final int viewStatus5=0x7f07019e;

        public static final int viewToolbar=0x7f0701f1;

        public static final int viewToolbar1=0x7f070204;

        public static final int viewToolbar2=0x7f070201;

        public static final int voice_rcd_hint_loading=0x7f07023a;

        public static final int voice_rcd_hint_rcding=0x7f070234;

        public static final int voice_rcd_hint_tooshort=0x7f07023c;

        public static final int voice_recorder=0x7f07008c;

        public static final int volume=0x7f070236;

        public static final int wbFaultDetail=0x7f0701a3;

        public static final int wbFaultHelp=0x7f0701a4;

        public static final int web=0x7f070044;

        public static final int web_view_invoke_js=0x7f070045;

        public static final int wvparamHelp=0x7f07017a;
    }

    public static final class layout {

        public static final int act_pull_down=0x7f030000;

        public static final int actionbar_cust=0x7f030001;

        public static final int activity_basicparamset=0x7f030002;

        public static final int activity_box_com_test=0x7f030003;

        public static final int activity_fast_run_test=0x7f030004;

        public static final int activity_lock=0x7f030005;

        public static final int activity_main=0x7f030006;

        public static final int activity_out_call_com_test=0x7f030007;

        public static final int analog_channel_select=0x7f030008;

        public static final int analog_selitem=0x7f030009;

        public static final int basicstate_item=0x7f03000a;

        public static final int bc_device_list=0x7f03000b;

        public static final int browser=0x7f03000c;

        public static final int browseritem=0x7f03000d;

        public static final int call_test_act=0x7f03000e;

        public static final int chan_spin_item=0x7f03000f;

        public static final int chatting_item_msg_text_left=0x7f030010;

        public static final int chatting_item_msg_text_right=0x7f030011;

        public static final int chatview_activity=0x7f030012;

        public static final int connect_parens_layout=0x7f030013;

        public static final int contact_item=0x7f030014;

        public static final int content_frame=0x7f030015;

        public static final int content_item_view=0x7f030016;

        public static final int custom_tab=0x7f030017;

        public static final int dev_choose=0x7f030018;

        public static final int dev_item=0x7f030019;

        public static final int dialog_factreset=0x7f03001a;

        public static final int dialog_normal_layout=0x7f03001b;

        public static final int driverstate_popup=0x7f03001c;

        public static final int ease_activity_baidumap=0x7f03001d;

        public static final int ease_activity_show_big_image=0x7f03001e;

        public static final int ease_activity_show_file=0x7f03001f;

        public static final int ease_alert_dialog=0x7f030020;

        public static final int ease_chat_menu_item=0x7f030021;

        public static final int ease_chat_message_list=0x7f030022;

        public static final int ease_commom_back_btn=0x7f030023;

        public static final int ease_conversation_item=0x7f030024;

        public static final int ease_emojicon=0x7f030025;

        public static final int ease_expression_gridview=0x7f030026;

        public static final int ease_fragment_chat=0x7f030027;

        public static final int ease_fragment_contact_list=0x7f030028;

        public static final int ease_fragment_conversation_list=0x7f030029;

        public static final int ease_layout_chat_primary_menu=0x7f03002a;

        public static final int ease_layout_emojicon_menu=0x7f03002b;

        public static final int ease_row_big_expression=0x7f03002c;

        public static final int ease_row_chat_history=0x7f03002d;

        public static final int ease_row_contact=0x7f03002e;

        public static final int ease_row_expression=0x7f03002f;

        public static final int ease_row_received_bigexpression=0x7f030030;

        public static final int ease_row_received_file=0x7f030031;

        public static final int ease_row_received_location=0x7f030032;

        public static final int ease_row_received_message=0x7f030033;

        public static final int ease_row_received_picture=0x7f030034;

        public static final int ease_row_received_video=0x7f030035;

        public static final int ease_row_received_video_call=0x7f030036;

        public static final int ease_row_received_voice=0x7f030037;

        public static final int ease_row_received_voice_call=0x7f030038;

        public static final int ease_row_sent_bigexpression=0x7f030039;

        public static final int ease_row_sent_file=0x7f03003a;

        public static final int ease_row_sent_location=0x7f03003b;

        public static final int ease_row_sent_message=0x7f03003c;

        public static final int ease_row_sent_picture=0x7f03003d;

        public static final int ease_row_sent_video=0x7f03003e;

        public static final int ease_row_sent_video_call=0x7f03003f;

        public static final int ease_row_sent_voice=0x7f030040;

        public static final int ease_row_sent_voice_call=0x7f030041;

        public static final int ease_scroll_tab_item=0x7f030042;

        public static final int ease_search_bar=0x7f030043;

        public static final int ease_search_bar_with_padding=0x7f030044;

        public static final int ease_showvideo_activity=0x7f030045;

        public static final int ease_widget_chat_input_menu=0x7f030046;

        public static final int ease_widget_chat_primary_menu=0x7f030047;

        public static final int ease_widget_contact_list=0x7f030048;

        public static final int ease_widget_emojicon=0x7f030049;

        public static final int ease_widget_emojicon_tab_bar=0x7f03004a;

        public static final int ease_widget_switch_button=0x7f03004b;

        public static final int ease_widget_title_bar=0x7f03004c;

        public static final int ease_widget_voice_recorder=0x7f03004d;

        public static final int em_activity_add_contact=0x7f03004e;

        public static final int em_activity_black_list=0x7f03004f;

        public static final int em_activity_chat=0x7f030050;

        public static final int em_activity_choosevideoactivity=0x7f030051;

        public static final int em_activity_diagnose=0x7f030052;

        public static final int em_activity_edit=0x7f030053;

        public static final int em_activity_group_blacklist=0x7f030054;

        public static final int em_activity_group_details=0x7f030055;

        public static final int em_activity_group_pick_contacts=0x7f030056;

        public static final int em_activity_group_simle_details=0x7f030057;

        public static final int em_activity_login=0x7f030058;

        public static final int em_activity_main=0x7f030059;

        public static final int em_activity_new_friends_msg=0x7f03005a;

        public static final int em_activity_new_group=0x7f03005b;

        public static final int em_activity_offline_push=0x7f03005c;

        public static final int em_activity_pick_contact_no_checkbox=0x7f03005d;

        public static final int em_activity_public_groups=0x7f03005e;

        public static final int em_activity_public_groups_search=0x7f03005f;

        public static final int em_activity_register=0x7f030060;

        public static final int em_activity_show_file=0x7f030061;

        public static final int em_activity_splash=0x7f030062;

        public static final int em_activity_user_profile=0x7f030063;

        public static final int em_activity_video_call=0x7f030064;

        public static final int em_activity_voice_call=0x7f030065;

        public static final int em_chat_neterror_item=0x7f030066;

        public static final int em_choose_griditem=0x7f030067;

        public static final int em_contacts_header=0x7f030068;

        public static final int em_context_menu_for_image=0x7f030069;

        public static final int em_context_menu_for_location=0x7f03006a;

        public static final int em_context_menu_for_text=0x7f03006b;

        public static final int em_context_menu_for_video=0x7f03006c;

        public static final int em_context_menu_for_voice=0x7f03006d;

        public static final int em_fragment_chat=0x7f03006e;

        public static final int em_fragment_chatroom=0x7f03006f;

        public static final int em_fragment_contact_list=0x7f030070;

        public static final int em_fragment_conversation_list=0x7f030071;

        public static final int em_fragment_conversation_settings=0x7f030072;

        public static final int em_fragment_groups=0x7f030073;

        public static final int em_fragment_robots=0x7f030074;

        public static final int em_grid=0x7f030075;

        public static final int em_image_grid_fragment=0x7f030076;

        public static final int em_layout_loading_data=0x7f030077;

        public static final int em_listview_footer_view=0x7f030078;

        public static final int em_logout_actionsheet=0x7f030079;

        public static final int em_main_botton_tab=0x7f03007a;

        public static final int em_main_init_view=0x7f03007b;

        public static final int em_recorder_activity=0x7f03007c;

        public static final int em_row_add_group=0x7f03007d;

        public static final int em_row_contact_with_checkbox=0x7f03007e;

        public static final int em_row_group=0x7f03007f;

        public static final int em_row_invite_msg=0x7f030080;

        public static final int em_row_robots=0x7f030081;

        public static final int em_search_bar_with_padding=0x7f030082;

        public static final int em_widget_contact_item=0x7f030083;

        public static final int escalator_driverstate_popup=0x7f030084;

        public static final int escalator_motor_learn=0x7f030085;

        public static final int escalatorparamedit=0x7f030086;

        public static final int fault_item=0x7f030087;

        public static final int file_content=0x7f030088;

        public static final int file_item=0x7f030089;

        public static final int frag_discuss=0x7f03008a;

        public static final int frag_lastlist=0x7f03008b;

        public static final int frag_mycomments=0x7f03008c;

        public static final int frag_myfavorities=0x7f03008d;

        public static final int frag_settings=0x7f03008e;

        public static final int frag_today=0x7f03008f;

        public static final int fragment_basestate=0x7f030090;

        public static final int fragment_breathing_layout=0x7f030091;

        public static final int fragment_comfort=0x7f030092;

        public static final int fragment_contact=0x7f030093;

        public static final int fragment_curfault=0x7f030094;

        public static final int fragment_curv=0x7f030095;

        public static final int fragment_escalator_basestate=0x7f030096;

        public static final int fragment_escalator_selflearn_layout=0x7f030097;

        public static final int fragment_escalator_state=0x7f030098;

        public static final int fragment_escalator_test_layout=0x7f030099;

        public static final int fragment_fault=0x7f03009a;

        public static final int fragment_file=0x7f03009b;

        public static final int fragment_lifttest=0x7f03009c;

        public static final int fragment_message=0x7f03009d;

        public static final int fragment_more=0x7f03009e;

        public static final int fragment_para_custdefine_select=0x7f03009f;

        public static final int fragment_params=0x7f0300a0;

        public static final int fragment_paraset=0x7f0300a1;

        public static final int fragment_runrec=0x7f0300a2;

        public static final int fragment_runrec_2=0x7f0300a3;

        public static final int fragment_runrecview=0x7f0300a4;

        public static final int fragment_selflearn=0x7f0300a5;

        public static final int fragment_setting=0x7f0300a6;

        public static final int fragment_somnus_layout=0x7f0300a7;

        public static final int fragment_state=0x7f0300a8;

        public static final int fragment_tabs=0x7f0300a9;

        public static final int fragment_todo=0x7f0300aa;

        public static final int fragment_wait=0x7f0300ab;

        public static final int gotopage=0x7f0300ac;

        public static final int group_item=0x7f0300ad;

        public static final int group_item_cust_define_select=0x7f0300ae;

        public static final int include_chat_add=0x7f0300af;

        public static final int inputstate_item=0x7f0300b0;

        public static final int item_radiobutton=0x7f0300b1;

        public static final int kbdcontent=0x7f0300b2;

        public static final int layout_menu=0x7f0300b3;

        public static final int listpopwindow_item=0x7f0300b4;

        public static final int login=0x7f0300b5;

        public static final int main=0x7f0300b6;

        public static final int main_head=0x7f0300b7;

        public static final int main_page_item=0x7f0300b8;

        public static final int mainboardinput_pop=0x7f0300b9;

        public static final int menu_frame_left=0x7f0300ba;

        public static final int menu_frame_right=0x7f0300bb;

        public static final int moreitem=0x7f0300bc;

        public static final int motor_learn=0x7f0300bd;

        public static final int my_listitem=0x7f0300be;

        public static final int my_order_layout=0x7f0300bf;

        public static final int nesttest=0x7f0300c0;

        public static final int param_item=0x7f0300c1;

        public static final int paramedit=0x7f0300c2;

        public static final int paramviewset_act=0x7f0300c3;

        public static final int personal_center_list=0x7f0300c4;

        public static final int pop_status_detail=0x7f0300c5;

        public static final int popup_cust_status=0x7f0300c6;

        public static final int recfile_item=0x7f0300c7;

        public static final int rp_item=0x7f0300c8;

        public static final int runrecview_activity=0x7f0300c9;

        public static final int runstats_pop=0x7f0300ca;

        public static final int separator_item_view=0x7f0300cb;

        public static final int showhello=0x7f0300cc;

        public static final int softreg=0x7f0300cd;

        public static final int sysinfo_pop=0x7f0300ce;

        public static final int tb_munion_aditem=0x7f0300cf;

        public static final int tb_munion_adview=0x7f0300d0;

        public static final int umeng_common_download_notification=0x7f0300d1;

        public static final int umeng_update_dialog=0x7f0300d2;

        public static final int userchoose_act=0x7f0300d3;

        public static final int viewselparam_item=0x7f0300d4;

        public static final int voice_rcd_hint_window=0x7f0300d5;

        public static final int wellhole_learn_act=0x7f0300d6;
    }

    public static final class menu {

        public static final int em_context_contact_list=0x7f0d0000;

        public static final int em_context_tab_contact=0x7f0d0001;

        public static final int em_delete_contact=0x7f0d0002;

        public static final int em_delete_message=0x7f0d0003;

        public static final int em_remove_from_blacklist=0x7f0d0004;
    }

    public static final class raw {

        public static final int em_outgoing=0x7f060000;
    }

    public static final class string {

        public static final int Add_a_button_was_clicked=0x7f0a00b4;

        public static final int Add_a_friend=0x7f0a007a;

        public static final int Add_group_members_fail=0x7f0a00ad;

        public static final int Agree_with_failure=0x7f0a00f7;

        public static final int Agreed_to_your_group_chat_application=0x7f0a00cc;

        public static final int Application_and_notify=0x7f0a004c;

        public static final int Apply_to_the_group_of=0x7f0a00f1;

        public static final int Are_agree_with=0x7f0a00f4;

        public static final int Are_connected_to_each_other=0x7f0a00e2;

        public static final int Are_logged_out=0x7f0a00dd;

        public static final int Are_moving_to_blacklist=0x7f0a00a9;

        public static final int Are_removed=0x7f0a00b6;

        public static final int Cant_chat_with_yourself=0x7f0a009a;

        public static final int Change_the_group_name=0x7f0a00fd;

        public static final int Confirm_password_cannot_be_empty=0x7f0a00d5;

        public static final int Connection_failure=0x7f0a00e7;

        public static final int Current_version=0x7f0a0054;

        public static final int Delete_failed=0x7f0a009c;

        public static final int Delete_the_contact=0x7f0a00fb;

        public static final int Did_not_download=0x7f0a00ee;

        public static final int Dissolve_group_chat_tofail=0x7f0a00ac;

        public static final int Download_the_pictures=0x7f0a00de;

        public static final int Download_the_pictures_new=0x7f0a00df;

        public static final int Empty_the_chat_record=0x7f0a005e;

        public static final int Exit_the_group_chat=0x7f0a0076;

        public static final int Exit_the_group_chat_failure=0x7f0a00ab;

        public static final int Failed_to_create_groups=0x7f0a00d1;

        public static final int Failed_to_download_file=0x7f0a00e0;

        public static final int Failed_to_get_group_chat_information=0x7f0a00b8;

        public static final int Failed_to_join_the_group_chat=0x7f0a00bd;

        public static final int File_does_not_exist=0x7f0a008f;

        public static final int Group_chat=0x7f0a0072;

        public static final int Group_chat_information=0x7f0a0061;

        public static final int Group_chat_profile=0x7f0a0059;

        public static final int Group_name_cannot_be_empty=0x7f0a00cf;

        public static final int Group_of_Lord=0x7f0a0062;

        public static final int Hands_free=0x7f0a006c;

        public static final int Has_agreed_to=0x7f0a00f2;

        public static final int Has_agreed_to_your_friend_request=0x7f0a00ef;

        public static final int Has_been_cancelled=0x7f0a008a;

        public static final int Has_refused_to=0x7f0a00f3;

        public static final int Have_downloaded=0x7f0a00ed;

        public static final int In_the_call=0x7f0a00e5;

        public static final int Into_the_blacklist=0x7f0a00ec;

        public static final int Introduction=0x7f0a0063;

        public static final int Invite_you_to_join_a_group_chat=0x7f0a00cb;

        public static final int Is_download_voice_click_later=0x7f0a00f8;

        public static final int Is_landing=0x7f0a00c3;

        public static final int Is_moved_into_blacklist=0x7f0a009d;

        public static final int Is_not_yet_connected_to_the_server=0x7f0a00e3;

        public static final int Is_sending_a_request=0x7f0a00b9;

        public static final int Is_the_registered=0x7f0a00d7;

        public static final int Is_to_create_a_group_chat=0x7f0a00d0;

        public static final int Is_unblock=0x7f0a00ae;

        public static final int Join_the_group_chat=0x7f0a00bc;

        public static final int Log_Upload_failed=0x7f0a009f;

        public static final int Log_uploaded_successfully=0x7f0a009e;

        public static final int Login_failed=0x7f0a00c6;

        public static final int Logoff_notification=0x7f0a00cd;

        public static final int Making_sure_your_location=0x7f0a007e;

        public static final int Modify_the_group_name_successful=0x7f0a00a7;

        public static final int Move_into_blacklist_failure=0x7f0a0097;

        public static final int Move_into_blacklist_success=0x7f0a0096;

        public static final int Move_into_the_blacklist_new=0x7f0a00fc;

        public static final int Network_error=0x7f0a007d;

        public static final int Not_Set=0x7f0a0055;

        public static final int Open_group_chat=0x7f0a005c;

        public static final int Open_group_members_invited=0x7f0a005b;

        public static final int Open_the_equipment_failure=0x7f0a00d4;

        public static final int Password_cannot_be_empty=0x7f0a00c1;

        public static final int Please_enter_a_username=0x7f0a0077;

        public static final int Recording_without_permission=0x7f0a0093;

        public static final int Refused=0x7f0a0084;

        public static final int Registered_successfully=0x7f0a00d8;

        public static final int Registration_failed=0x7f0a00dc;

        public static final int Remove_the_notification=0x7f0a00ce;

        public static final int Removed_from_the_failure=0x7f0a0081;

        public static final int Request_add_buddy_failure=0x7f0a007c;

        public static final int Request_to_add_you_as_a_friend=0x7f0a00f0;

        public static final int Request_to_join=0x7f0a00ba;

        public static final int Select_the_contact=0x7f0a0060;

        public static final int Send_the_following_pictures=0x7f0a00f9;

        public static final int Send_voice_need_sdcard_support=0x7f0a0092;

        public static final int Shielding_of_the_message=0x7f0a005f;

        public static final int Sync_Groups_From_Server=0x7f0a0125;

        public static final int The_delete_button_is_clicked=0x7f0a00b3;

        public static final int The_file_is_not_greater_than_10_m=0x7f0a0090;

        public static final int The_new_group_chat=0x7f0a0057;

        public static final int The_other_is_hang_up=0x7f0a00ea;

        public static final int The_other_is_not_online=0x7f0a0086;

        public static final int The_other_is_on_the_phone=0x7f0a0087;

        public static final int The_other_is_on_the_phone_please=0x7f0a00e9;

        public static final int The_other_party_did_not_answer=0x7f0a0088;

        public static final int The_other_party_did_not_answer_new=0x7f0a00eb;

        public static final int The_other_party_has_refused_to=0x7f0a0085;

        public static final int The_other_party_is_not_online=0x7f0a00e8;

        public static final int The_other_party_refused_to_accept=0x7f0a00e6;

        public static final int The_recording_time_is_too_short=0x7f0a0094;

        public static final int The_video_to_start=0x7f0a00d2;

        public static final int This_user_is_already_your_friend=0x7f0a0079;

        public static final int To_join_the_chat=0x7f0a0064;

        public static final int Two_input_password=0x7f0a00d6;

        public static final int UMAppUpdate=0x7f0a02ee;

        public static final int UMBreak_Network=0x7f0a02e6;

        public static final int UMDialog_InstallAPK=0x7f0a02f2;

        public static final int UMGprsCondition=0x7f0a02ec;

        public static final int UMIgnore=0x7f0a02f0;

        public static final int UMNewVersion=0x7f0a02e8;

        public static final int UMNotNow=0x7f0a02ef;

        public static final int UMTargetSize=0x7f0a02eb;

        public static final int UMToast_IsUpdating=0x7f0a02f1;

        public static final int UMUpdateCheck=0x7f0a02f3;

        public static final int UMUpdateContent=0x7f0a02e9;

        public static final int UMUpdateNow=0x7f0a02ed;

        public static final int UMUpdateSize=0x7f0a02ea;

        public static final int UMUpdateTitle=0x7f0a02e7;

        public static final int Upload_the_log=0x7f0a0056;

        public static final int User_already_exists=0x7f0a00da;

        public static final int User_name_cannot_be_empty=0x7f0a00c0;

        public static final int Version_number_is_wrong=0x7f0a00e1;

        public static final int Video_footage=0x7f0a00bf;

        public static final int Whether_the_public=0x7f0a005a;

        public static final int Whether_to_empty_all_chats=0x7f0a0091;

        public static final int Whether_to_send=0x7f0a00d3;

        public static final int accept=0x7f0a01d4;

        public static final int add_attention=0x7f0a02d1;

        public static final int add_friend=0x7f0a004f;

        public static final int add_public_chat_room=0x7f0a0124;

        public static final int add_public_group_chat=0x7f0a00ff;

        public static final int address_book=0x7f0a0049;

        public static final int agree=0x7f0a0071;

        public static final int allparamload=0x7f0a01d3;

        public static final int analogval=0x7f0a01a3;

        public static final int answer=0x7f0a006e;

        public static final int app_name=0x7f0a012c;

        public static final int are_empty_group_of_news=0x7f0a00a5;

        public static final int askhelp=0x7f0a021f;

        public static final int askhelp_2=0x7f0a0220;

        public static final int attach_file=0x7f0a000b;

        public static final int attach_location=0x7f0a0009;

        public static final int attach_picture=0x7f0a0007;

        public static final int attach_smile=0x7f0a0006;

        public static final int attach_take_pic=0x7f0a0008;

        public static final int attach_video=0x7f0a000a;

        public static final int attach_video_call=0x7f0a000d;

        public static final int attach_voice_call=0x7f0a000c;

        public static final int back=0x7f0a0002;

        public static final int badMenuFile=0x7f0a0261;

        public static final int be_removing=0x7f0a0082;

        public static final int being_added=0x7f0a00a2;

        public static final int black_item=0x7f0a0051;

        public static final int blacklist=0x7f0a005d;

        public static final int book_black=0x7f0a0047;

        public static final int btnLock=0x7f0a018a;

        public static final int btnMon=0x7f0a016a;

        public static final int btnNextGroup=0x7f0a0167;

        public static final int btnNextParam=0x7f0a0166;

        public static final int btnPrevGroup=0x7f0a0164;

        public static final int btnPrevParam=0x7f0a0165;

        public static final int btnRunrec=0x7f0a026c;

        public static final int btnSetParam=0x7f0a026b;

        public static final int btnSetVal=0x7f0a0181;

        public static final int btnSetwifi=0x7f0a021e;

        public static final int btnSyncParam=0x7f0a026a;

        public static final int btnUnLock=0x7f0a018b;

        public static final int btnconnect=0x7f0a0218;

        public static final int btncur=0x7f0a0150;

        public static final int btncurchange=0x7f0a0153;

        public static final int btndelete=0x7f0a0156;

        public static final int btndelmsg=0x7f0a019d;

        public static final int btndownload=0x7f0a0158;

        public static final int btnexport=0x7f0a015a;

        public static final int btnfirst=0x7f0a014c;

        public static final int btnhis=0x7f0a0151;

        public static final int btnimport=0x7f0a0159;

        public static final int btnlast=0x7f0a014e;

        public static final int btnnext=0x7f0a014f;

        public static final int btnprev=0x7f0a014d;

        public static final int btnregsoft=0x7f0a022e;

        public static final int btnreset=0x7f0a0219;

        public static final int btnsearchresult=0x7f0a0152;

        public static final int btnsetanalog=0x7f0a016d;

        public static final int btnsetdigit=0x7f0a016e;

        public static final int btnstart=0x7f0a0168;

        public static final int btnstop=0x7f0a0169;

        public static final int btnupload=0x7f0a0157;

        public static final int button_add=0x7f0a0034;

        public static final int button_cancel=0x7f0a0031;

        public static final int button_logout=0x7f0a001f;

        public static final int button_pushtotalk=0x7f0a0004;

        public static final int button_save=0x7f0a0032;

        public static final int button_scan=0x7f0a0233;

        public static final int button_search=0x7f0a0033;

        public static final int button_send=0x7f0a0005;

        public static final int button_uploadlog=0x7f0a0020;

        public static final int call_duration=0x7f0a0083;

        public static final int can_not_connect_chat_server_connection=0x7f0a00c9;

        public static final int cancel=0x7f0a0022;

        public static final int cant_find_pictures=0x7f0a008e;

        public static final int cantgetdevinfo=0x7f0a01d9;

        public static final int cantsync=0x7f0a01d8;

        public static final int cantuse=0x7f0a01db;

        public static final int cbNewProto=0x7f0a026d;

        public static final int change_the_group_name_failed_please=0x7f0a00a8;

        public static final int channel=0x7f0a0162;

        public static final int chat_room=0x7f0a0073;

        public static final int chatroom_allow_owner_leave=0x7f0a0103;

        public static final int chatset=0x7f0a0045;

        public static final int chatting_is_dissolution=0x7f0a00a4;

        public static final int chgparafail=0x7f0a01e4;

        public static final int chgparaok=0x7f0a01e3;

        public static final int chooseoper=0x7f0a01e9;

        public static final int chooserecparam=0x7f0a0193;

        public static final int chooserecparam2=0x7f0a01ed;

        public static final int clear_all_records=0x7f0a0025;

        public static final int clear_records=0x7f0a0024;

        public static final int confirm_forward_to=0x7f0a0039;

        public static final int confirm_resend=0x7f0a001a;

        public static final int confirm_the_members=0x7f0a00b7;

        public static final int confirmpassword=0x7f0a0069;

        public static final int conmode_choice=0x7f0a01f6;

        public static final int conmode_def=0x7f0a01f8;

        public static final int connect_conflict=0x7f0a003f;

        public static final int connect_failuer_toast=0x7f0a001b;

        public static final int connection_mode=0x7f0a01f7;

        public static final int copy=0x7f0a001d;

        public static final int copy_message=0x7f0a0015;

        public static final int curdevice=0x7f0a015f;

        public static final int curver=0x7f0a01b5;

        public static final int delete=0x7f0a0018;

        public static final int delete_conversation=0x7f0a0014;

        public static final int delete_conversation_messages=0x7f0a0013;

        public static final int delete_message=0x7f0a0012;

        public static final int delete_video=0x7f0a0017;

        public static final int delete_voice=0x7f0a0016;

        public static final int deleting=0x7f0a009b;

        public static final int delrec=0x7f0a01ea;

        public static final int deny=0x7f0a01d5;

        public static final int devconfault=0x7f0a021b;

        public static final int devconnecting=0x7f0a021d;

        public static final int devhost=0x7f0a0211;

        public static final int devhostsummary=0x7f0a0214;

        public static final int devnotconnect=0x7f0a021c;

        public static final int devnotrecognized=0x7f0a021a;

        public static final int devport=0x7f0a0212;

        public static final int devportsummary=0x7f0a0215;

        public static final int diagnose=0x7f0a0052;

        public static final int did_not_answer=0x7f0a0089;

        public static final int diffinverttype=0x7f0a0276;

        public static final int diffmotortype=0x7f0a0274;

        public static final int diffversion=0x7f0a0273;

        public static final int diffvoltlevel=0x7f0a0275;

        public static final int digitval=0x7f0a01a4;

        public static final int direct_call=0x7f0a00f5;

        public static final int directtodev=0x7f0a01c7;

        public static final int discussMeetting=0x7f0a02c9;

        public static final int dismiss_group=0x7f0a00fe;

        public static final int dissolution_group_hint=0x7f0a003d;

        public static final int dl_cancel=0x7f0a011b;

        public static final int dl_msg_local_upload=0x7f0a0116;

        public static final int dl_msg_take_photo=0x7f0a0117;

        public static final int dl_ok=0x7f0a011a;

        public static final int dl_title_upload_photo=0x7f0a0115;

        public static final int dl_update_nick=0x7f0a011d;

        public static final int dl_update_photo=0x7f0a011e;

        public static final int dl_waiting=0x7f0a011f;

        public static final int doup=0x7f0a01b9;

        public static final int doupornot=0x7f0a01b7;

        public static final int dowifiset=0x7f0a01c6;

        public static final int downloading=0x7f0a01bb;

        public static final int downwaiting=0x7f0a006a;

        public static final int dsconnected=0x7f0a0225;

        public static final int dsconnecting=0x7f0a0224;

        public static final int dsfault=0x7f0a0228;

        public static final int dsfaultlink=0x7f0a0229;

        public static final int dsfaultproto=0x7f0a022a;

        public static final int dsinitilized=0x7f0a0223;

        public static final int dsrecognized=0x7f0a0226;

        public static final int dsrecognizing=0x7f0a0227;

        public static final int dssychnozied=0x7f0a022b;

        public static final int dynamic_expression=0x7f0a002e;

        public static final int ease_user_remove=0x7f0a0040;

        public static final int em_user_remove=0x7f0a012d;

        public static final int error_send_invalid_content=0x7f0a010b;

        public static final int error_send_not_in_the_group=0x7f0a010c;

        public static final int exit_group=0x7f0a003e;

        public static final int exit_group_hint=0x7f0a003c;

        public static final int expression=0x7f0a0080;

        public static final int failed_to_load_data=0x7f0a010e;

        public static final int failed_to_move_into=0x7f0a00aa;

        public static final int failregsoft=0x7f0a022f;

        public static final int failsendmsg=0x7f0a01c8;

        public static final int faultdetail=0x7f0a0154;

        public static final int faulthelp=0x7f0a0155;

        public static final int file=0x7f0a002d;

        public static final int forward=0x7f0a001e;

        public static final int get_failed_please_check=0x7f0a00a0;

        public static final int gorup_not_found=0x7f0a0100;

        public static final int group_chat=0x7f0a004e;

        public static final int group_id=0x7f0a0104;

        public static final int group_is_blocked=0x7f0a00b0;

        public static final int group_name=0x7f0a0058;

        public static final int group_nick=0x7f0a0130;

        public static final int group_not_existed=0x7f0a0108;

        public static final int group_of_shielding=0x7f0a00b1;

        public static final int group_owner=0x7f0a0131;

        public static final int group_search_failed=0x7f0a0109;

        public static final int hang_up=0x7f0a006d;

        public static final int hanging_up=0x7f0a0110;

        public static final int have_connected_with=0x7f0a00e4;

        public static final int have_you_removed=0x7f0a00c8;

        public static final int helpchangeparam=0x7f0a01e0;

        public static final int helpfrom=0x7f0a0221;

        public static final int htfilename=0x7f0a0236;

        public static final int httphost=0x7f0a020d;

        public static final int httphostsummary=0x7f0a020f;

        public static final int httpport=0x7f0a020e;

        public static final int httpportsummary=0x7f0a0210;

        public static final int illegal_user_name=0x7f0a0111;

        public static final int incall=0x7f0a01f2;

        public static final int input_new_nick_hint=0x7f0a0106;

        public static final int invaliddevID=0x7f0a01c4;

        public static final int invalidrecfile=0x7f0a01a2;

        public static final int invltscrnlen=0x7f0a0268;

        public static final int invparaval=0x7f0a01e2;

        public static final int is_down_please_wait=0x7f0a0075;

        public static final int is_modify_the_group_name=0x7f0a00a6;

        public static final int is_quit_the_group_chat=0x7f0a00a3;

        public static final int join_public_group=0x7f0a0102;

        public static final int lable_devId=0x7f0a018e;

        public static final int lable_devPort=0x7f0a0213;

        public static final int lable_devaddr=0x7f0a018d;

        public static final int lable_lang=0x7f0a01f9;

        public static final int lable_login=0x7f0a0134;

        public static final int lable_loginname=0x7f0a0136;

        public static final int lable_loginpwd=0x7f0a0135;

        public static final int lable_logout=0x7f0a01b4;

        public static final int lable_regkey=0x7f0a022c;

        public static final int lable_relogin=0x7f0a01b3;

        public static final int lable_uuid=0x7f0a022d;

        public static final int lang_cancel=0x7f0a01f5;

        public static final int lang_save=0x7f0a01f4;

        public static final int language_choice=0x7f0a01f3;

        public static final int lastList=0x7f0a02c8;

        public static final int lbAskHelp=0x7f0a0240;

        public static final int lbAsynMotor=0x7f0a024c;

        public static final int lbBasicSet=0x7f0a023b;

        public static final int lbBoxCom=0x7f0a0239;

        public static final int lbBoxIns=0x7f0a0245;

        public static final int lbBoxOuts=0x7f0a0246;

        public static final int lbCallLayer=0x7f0a0257;

        public static final int lbCallLift=0x7f0a0237;

        public static final int lbCallTest=0x7f0a025e;

        public static final int lbCodecAdj=0x7f0a023e;

        public static final int lbContact=0x7f0a0200;

        public static final int lbDriverState=0x7f0a0247;

        public static final int lbFastRun=0x7f0a023a;

        public static final int lbFaultInfo=0x7f0a0255;

        public static final int lbForbid=0x7f0a025c;

        public static final int lbLearnMode=0x7f0a024e;

        public static final int lbLiftState=0x7f0a024a;

        public static final int lbLightScreenLen=0x7f0a0256;

        public static final int lbMainBoardIns=0x7f0a0243;

        public static final int lbMainBoardOuts=0x7f0a0244;

        public static final int lbMotorLearn=0x7f0a023c;

        public static final int lbMotorLearnResult=0x7f0a0252;

        public static final int lbMotorType=0x7f0a024b;

        public static final int lbNoResp=0x7f0a025a;

        public static final int lbNoloadLearn=0x7f0a024f;

        public static final int lbOutcallCom=0x7f0a0238;

        public static final int lbPermit=0x7f0a025d;

        public static final int lbProtectForbid=0x7f0a025b;

        public static final int lbResp=0x7f0a0259;

        public static final int lbRespOutcall=0x7f0a0258;

        public static final int lbRestoreFact=0x7f0a0242;

        public static final int lbRunTest=0x7f0a025f;

        public static final int lbStartMotorLearn=0x7f0a0251;

        public static final int lbStartWellholeLearn=0x7f0a0254;

        public static final int lbSyncMotor=0x7f0a024d;

        public static final int lbSysInfo=0x7f0a0249;

        public static final int lbSysStats=0x7f0a0248;

        public static final int lbTestCount=0x7f0a0260;

        public static final int lbViewMenu=0x7f0a0241;

        public static final int lbWellLearn=0x7f0a023d;

        public static final int lbWellholeLearnResult=0x7f0a0253;

        public static final int lbWithloadLearn=0x7f0a0250;

        public static final int lbantitroubledbg=0x7f0a0287;

        public static final int lbbrowser=0x7f0a028d;

        public static final int lbbuzzerdbg=0x7f0a0280;

        public static final int lbcancelrec=0x7f0a0196;

        public static final int lbcancelsel=0x7f0a02c6;

        public static final int lbchkmode=0x7f0a02a5;

        public static final int lbchoosemonvar=0x7f0a027a;

        public static final int lbclcktodef=0x7f0a02bf;

        public static final int lbcomfortdbg=0x7f0a0285;

        public static final int lbcurpos=0x7f0a019c;

        public static final int lbcurval=0x7f0a017c;

        public static final int lbcustdef1=0x7f0a02bd;

        public static final int lbcustdef2=0x7f0a02be;

        public static final int lbdebug=0x7f0a013e;

        public static final int lbdefaultval=0x7f0a017d;

        public static final int lbdelcel=0x7f0a019f;

        public static final int lbdelok=0x7f0a01a0;

        public static final int lbdelrec=0x7f0a0198;

        public static final int lbdownfiletolift=0x7f0a0234;

        public static final int lbdownloadfailed=0x7f0a0270;

        public static final int lbdownloadsuccess=0x7f0a026f;

        public static final int lbenergysavedbg=0x7f0a0281;

        public static final int lbescalatorfbins=0x7f0a027d;

        public static final int lbescalatorfbouts=0x7f0a027e;

        public static final int lbescalatormaintaindbg=0x7f0a0284;

        public static final int lbescalatormbins=0x7f0a027b;

        public static final int lbescalatormbouts=0x7f0a027c;

        public static final int lbescalatorspecialfuncdbg=0x7f0a0283;

        public static final int lbfailedgetlearnstate=0x7f0a02ae;

        public static final int lbfailedloadlearnresult=0x7f0a02af;

        public static final int lbfailedloadwellholelearnresult=0x7f0a02b9;

        public static final int lbfailedsetb028=0x7f0a02a8;

        public static final int lbfailedsetb029=0x7f0a02a9;

        public static final int lbfailedsetmotortype=0x7f0a02a7;

        public static final int lbfailedstartmotorlearn=0x7f0a02ab;

        public static final int lbfailsetd021=0x7f0a02b3;

        public static final int lbfailsete001=0x7f0a02b2;

        public static final int lbfault=0x7f0a0139;

        public static final int lbfaultcode=0x7f0a014a;

        public static final int lbfaultmode=0x7f0a02a4;

        public static final int lbfaultsubcode=0x7f0a014b;

        public static final int lbfile=0x7f0a013a;

        public static final int lbfilecontent=0x7f0a015d;

        public static final int lbfilelist=0x7f0a015c;

        public static final int lbfullload=0x7f0a02c0;

        public static final int lbfuncode=0x7f0a015e;

        public static final int lbinchk=0x7f0a02b0;

        public static final int lbinmotorlearning=0x7f0a02ad;

        public static final int lbinverterfault=0x7f0a02a1;

        public static final int lbinwellholelearning=0x7f0a02b5;

        public static final int lblCurv=0x7f0a016b;

        public static final int lblState=0x7f0a016c;

        public static final int lblayeraligndbg=0x7f0a0288;

        public static final int lbliftcurfault=0x7f0a029e;

        public static final int lbliftcurhistfault=0x7f0a029f;

        public static final int lbliftfaultsubcode=0x7f0a02a0;

        public static final int lbliftnofault=0x7f0a02bc;

        public static final int lbmaxval=0x7f0a017e;

        public static final int lbmessage=0x7f0a013c;

        public static final int lbminval=0x7f0a017f;

        public static final int lbmon=0x7f0a0138;

        public static final int lbmore=0x7f0a013d;

        public static final int lbmotorlearnend=0x7f0a02ac;

        public static final int lbmotorlearnstarted=0x7f0a02aa;

        public static final int lbname=0x7f0a017b;

        public static final int lbnofault=0x7f0a02a2;

        public static final int lbnormload=0x7f0a02c2;

        public static final int lbnotinchk=0x7f0a02b1;

        public static final int lbnotinwellholelearn=0x7f0a02b8;

        public static final int lbnowellholelearnforchk=0x7f0a02ba;

        public static final int lbnowellholelearnforfault=0x7f0a02bb;

        public static final int lboverhauldebug=0x7f0a027f;

        public static final int lboverload=0x7f0a02c1;

        public static final int lbparam=0x7f0a0137;

        public static final int lbparamdesc=0x7f0a0183;

        public static final int lbparamfuncode=0x7f0a0182;

        public static final int lbrecent=0x7f0a028c;

        public static final int lbrecfilelist=0x7f0a019b;

        public static final int lbreclosedbg=0x7f0a028a;

        public static final int lbrefuelingdbg=0x7f0a0282;

        public static final int lbremotemonitoringdbg=0x7f0a0286;

        public static final int lbreversesel=0x7f0a02c5;

        public static final int lbrunmode=0x7f0a02a6;

        public static final int lbsafechklayerdbg=0x7f0a028b;

        public static final int lbselall=0x7f0a02c4;

        public static final int lbservicelayerdbg=0x7f0a0289;

        public static final int lbsetting=0x7f0a013b;

        public static final int lbsetval=0x7f0a0180;

        public static final int lbstartrec=0x7f0a0195;

        public static final int lbstoprec=0x7f0a0197;

        public static final int lbunknownfault=0x7f0a02a3;

        public static final int lbuploadtofile=0x7f0a0235;

        public static final int lbuprec=0x7f0a019a;

        public static final int lbviewrec=0x7f0a0199;

        public static final int lbwaitload=0x7f0a02c3;

        public static final int lbwarning=0x7f0a01a1;

        public static final int lbwellholelearnfailed=0x7f0a02b6;

        public static final int lbwellholelearnstarted=0x7f0a02b4;

        public static final int lbwellholelearnsuccess=0x7f0a02b7;

        public static final int list_is_for=0x7f0a00c4;

        public static final int location_message=0x7f0a0027;

        public static final int location_prefix=0x7f0a0029;

        public static final int location_recv=0x7f0a0026;

        public static final int locksucc=0x7f0a01c1;

        public static final int login=0x7f0a0065;

        public static final int login_failure_failed=0x7f0a00c5;

        public static final int loginfail=0x7f0a01b0;

        public static final int loginready=0x7f0a01b1;

        public static final int logout=0x7f0a003a;

        public static final int logout_hint=0x7f0a003b;

        public static final int menu_settings=0x7f0a02cd;

        public static final int messages_are_empty=0x7f0a012e;

        public static final int motorLearnPrompt=0x7f0a0266;

        public static final int move_out_backlist=0x7f0a0105;

        public static final int move_up_to_cancel=0x7f0a000f;

        public static final int msgDownloading=0x7f0a026e;

        public static final int msgResetEscalatorParam=0x7f0a0263;

        public static final int msgResetParam=0x7f0a0262;

        public static final int msgloading=0x7f0a0277;

        public static final int msgwaitconnecting=0x7f0a0279;

        public static final int mute=0x7f0a006b;

        public static final int myComments=0x7f0a02cb;

        public static final int myFavorities=0x7f0a02ca;

        public static final int netiofail=0x7f0a01c0;

        public static final int network_anomalies=0x7f0a00d9;

        public static final int network_isnot_available=0x7f0a0036;

        public static final int network_unavailable=0x7f0a001c;

        public static final int networkfail=0x7f0a01be;

        public static final int networkto=0x7f0a01bf;

        public static final int newchat=0x7f0a0070;

        public static final int newfilename=0x7f0a0184;

        public static final int newnotify=0x7f0a0043;

        public static final int newrunrecfile=0x7f0a0192;

        public static final int newsoft=0x7f0a01b8;

        public static final int newver=0x7f0a01b6;

        public static final int nickname=0x7f0a0114;

        public static final int nickname_description=0x7f0a010a;

        public static final int no_more_messages=0x7f0a0101;

        public static final int nochannel=0x7f0a0163;

        public static final int nodownloadnotjx=0x7f0a0272;

        public static final int noright=0x7f0a0269;

        public static final int not_add_myself=0x7f0a0078;

        public static final int not_connect_to_server=0x7f0a008c;

        public static final int not_delete_myself=0x7f0a00b5;

        public static final int not_download=0x7f0a0074;

        public static final int notexist=0x7f0a01ad;

        public static final int notify=0x7f0a0042;

        public static final int notlogin=0x7f0a01b2;

        public static final int noup=0x7f0a01ba;

        public static final int now_refresh_list=0x7f0a004b;

        public static final int offline=0x7f0a0202;

        public static final int ok=0x7f0a0021;

        public static final int online=0x7f0a0201;

        public static final int onlogin=0x7f0a01aa;

        public static final int onoper=0x7f0a01bc;

        public static final int opfail=0x7f0a01c3;

        public static final int outcall=0x7f0a01f1;

        public static final int parachanged=0x7f0a01dc;

        public static final int parachangefailed=0x7f0a01dd;

        public static final int parachangeinvalid=0x7f0a01de;

        public static final int parachangerefused=0x7f0a01df;

        public static final int paramsyncing=0x7f0a01da;

        public static final int paranohelp=0x7f0a01e5;

        public static final int passfail=0x7f0a0278;

        public static final int password=0x7f0a0067;

        public static final int people=0x7f0a00a1;

        public static final int picture=0x7f0a002b;

        public static final int please_check=0x7f0a007f;

        public static final int please_set_the_current=0x7f0a00c2;

        public static final int porthint=0x7f0a0216;

        public static final int presenceDebugger=0x7f0a0204;

        public static final int presenceHelper=0x7f0a0205;

        public static final int presenceIdle=0x7f0a0203;

        public static final int presenceLocker=0x7f0a0206;

        public static final int presstoquit=0x7f0a01bd;

        public static final int presstosay=0x7f0a0190;

        public static final int prompt=0x7f0a0023;

        public static final int promptDelmsg=0x7f0a019e;

        public static final int pulldown_scrollview=0x7f0a02cf;

        public static final int pupdown=0x7f0a01ae;

        public static final int push_nick=0x7f0a0053;

        public static final int randomcurv=0x7f0a01a6;

        public static final int receive_the_passthrough=0x7f0a00c7;

        public static final int recoding_fail=0x7f0a0037;

        public static final int recording_video=0x7f0a0028;

        public static final int recstopping=0x7f0a01ee;

        public static final int rectime=0x7f0a0194;

        public static final int refreshing_group_list=0x7f0a010d;

        public static final int register=0x7f0a0068;

        public static final int registration_failed_without_permission=0x7f0a00db;

        public static final int relay_call=0x7f0a00f6;

        public static final int release_to_cancel=0x7f0a0010;

        public static final int relogin=0x7f0a01a8;

        public static final int remove_group_of=0x7f0a00af;

        public static final int resend=0x7f0a0019;

        public static final int restorefactfailed=0x7f0a0265;

        public static final int restorefactsuccess=0x7f0a0264;

        public static final int robot_chat=0x7f0a0112;

        public static final int runcurv=0x7f0a01f0;

        public static final int runrecview=0x7f0a01af;

        public static final int samplestopped=0x7f0a0222;

        public static final int save=0x7f0a0003;

        public static final int save_new_nickname=0x7f0a004d;

        public static final int saverecfail=0x7f0a01e6;

        public static final int sd_card_does_not_exist=0x7f0a008d;

        public static final int search=0x7f0a0050;

        public static final int search_header=0x7f0a0035;

        public static final int search_new=0x7f0a00fa;

        public static final int search_pubic_group=0x7f0a0107;

        public static final int searching=0x7f0a010f;

        public static final int select_contacts=0x7f0a0038;

        public static final int selfile1=0x7f0a0160;

        public static final int selfile2=0x7f0a0161;

        public static final int send_fail=0x7f0a0011;

        public static final int send_failure_please=0x7f0a0095;

        public static final int send_successful=0x7f0a007b;

        public static final int send_the_request_is=0x7f0a00bb;

        public static final int sendmsg=0x7f0a018f;

        public static final int sendrec=0x7f0a01ec;

        public static final int sendrecfail=0x7f0a01e8;

        public static final int sendreqfail=0x7f0a01e1;

        public static final int session=0x7f0a0048;

        public static final int set=0x7f0a0041;

        public static final int setting=0x7f0a004a;

        public static final int setting_nickname=0x7f0a0119;

        public static final int settings=0x7f0a02cc;

        public static final int shake=0x7f0a0044;

        public static final int sincurv=0x7f0a01a5;

        public static final int softnotreg=0x7f0a0230;

        public static final int startrecfail=0x7f0a01e7;

        public static final int stopsample=0x7f0a01a7;

        public static final int stretch_scrollview=0x7f0a02d0;

        public static final int sure_to_empty_this=0x7f0a00b2;

        public static final int syncdone=0x7f0a01d7;

        public static final int syncreq=0x7f0a01d6;

        public static final int system_setting=0x7f0a0207;

        public static final int tb_munion_tip_download_prefix=0x7f0a02d6;

        public static final int tbbasicstate=0x7f0a01cb;

        public static final int tbcomforttest=0x7f0a01d1;

        public static final int tbcurfault=0x7f0a01cd;

        public static final int tbcurv=0x7f0a01c9;

        public static final int tbfault=0x7f0a01cc;

        public static final int tbhistoryfault=0x7f0a01ce;

        public static final int tblifttest=0x7f0a01d0;

        public static final int tbparaset=0x7f0a01d2;

        public static final int tbselflearn=0x7f0a01cf;

        public static final int tbstate=0x7f0a01ca;

        public static final int temporary_does_not=0x7f0a00be;

        public static final int text_ack_msg=0x7f0a0000;

        public static final int text_delivered_msg=0x7f0a0001;

        public static final int the_current_group=0x7f0a0099;

        public static final int the_current_network=0x7f0a00ca;

        public static final int timetooshort=0x7f0a0191;

        public static final int tishi=0x7f0a01a9;

        public static final int title_alert=0x7f0a02ce;

        public static final int title_basicparamset=0x7f0a023f;

        public static final int title_changelang=0x7f0a0179;

        public static final int title_choosedev=0x7f0a0189;

        public static final int title_chooseuser=0x7f0a01fa;

        public static final int title_connectdev=0x7f0a0178;

        public static final int title_connectionsetting=0x7f0a0208;

        public static final int title_contact=0x7f0a01ff;

        public static final int title_custdef=0x7f0a013f;

        public static final int title_debug=0x7f0a0148;

        public static final int title_debugger=0x7f0a0174;

        public static final int title_debugger_escalator=0x7f0a0175;

        public static final int title_editparam=0x7f0a0171;

        public static final int title_fault=0x7f0a0149;

        public static final int title_fault_cur=0x7f0a0140;

        public static final int title_fault_his=0x7f0a0141;

        public static final int title_faultdetailview=0x7f0a0133;

        public static final int title_file=0x7f0a0143;

        public static final int title_fragment_test=0x7f0a0132;

        public static final int title_helper=0x7f0a0173;

        public static final int title_lockdev=0x7f0a018c;

        public static final int title_locker=0x7f0a0176;

        public static final int title_login=0x7f0a0172;

        public static final int title_mon=0x7f0a0142;

        public static final int title_more=0x7f0a0147;

        public static final int title_msg=0x7f0a0145;

        public static final int title_other_devices=0x7f0a0232;

        public static final int title_paired_devices=0x7f0a0231;

        public static final int title_param=0x7f0a0144;

        public static final int title_runrecview=0x7f0a0177;

        public static final int title_setanalog=0x7f0a016f;

        public static final int title_setdigit=0x7f0a0170;

        public static final int title_setting=0x7f0a0146;

        public static final int title_softreg=0x7f0a017a;

        public static final int title_user_profile=0x7f0a0113;

        public static final int toast_nick_not_isnull=0x7f0a011c;

        public static final int toast_no_support=0x7f0a0118;

        public static final int toast_updatenick_fail=0x7f0a0121;

        public static final int toast_updatenick_success=0x7f0a0120;

        public static final int toast_updatephoto_fail=0x7f0a0123;

        public static final int toast_updatephoto_success=0x7f0a0122;

        public static final int today=0x7f0a02c7;

        public static final int touchtoinputtext=0x7f0a0271;

        public static final int towifiset=0x7f0a01c5;

        public static final int tvchoosedev=0x7f0a0217;

        public static final int tvcontactemail=0x7f0a01fd;

        public static final int tvcontactname=0x7f0a01fc;

        public static final int tvcontactstatus=0x7f0a01fe;

        public static final int tvcontactusername=0x7f0a01fb;

        public static final int tvdevid=0x7f0a0185;

        public static final int tvfuncode=0x7f0a015b;

        public static final int tvlastmsgtime=0x7f0a0188;

        public static final int tvmonby=0x7f0a0186;

        public static final int tvproxy=0x7f0a0187;

        public static final int umeng_common_action_cancel=0x7f0a02db;

        public static final int umeng_common_action_continue=0x7f0a02da;

        public static final int umeng_common_action_info_exist=0x7f0a02d7;

        public static final int umeng_common_action_pause=0x7f0a02d9;

        public static final int umeng_common_download_failed=0x7f0a02e1;

        public static final int umeng_common_download_finish=0x7f0a02e2;

        public static final int umeng_common_download_notification_prefix=0x7f0a02dc;

        public static final int umeng_common_icon=0x7f0a02e5;

        public static final int umeng_common_info_interrupt=0x7f0a02d8;

        public static final int umeng_common_network_break_alert=0x7f0a02e0;

        public static final int umeng_common_patch_finish=0x7f0a02e3;

        public static final int umeng_common_pause_notification_prefix=0x7f0a02dd;

        public static final int umeng_common_silent_download_finish=0x7f0a02e4;

        public static final int umeng_common_start_download_notification=0x7f0a02de;

        public static final int umeng_common_start_patch_notification=0x7f0a02df;

        public static final int unable_to_connect=0x7f0a006f;

        public static final int unable_to_get_loaction=0x7f0a008b;

        public static final int unlocksucc=0x7f0a01c2;

        public static final int update_black_list=0x7f0a0127;

        public static final int update_black_list_failed=0x7f0a012a;

        public static final int update_contact_list=0x7f0a0126;

        public static final int update_contact_list_failed=0x7f0a0129;

        public static final int update_groups=0x7f0a0128;

        public static final int update_groups_failed=0x7f0a012b;

        public static final int upparamfail=0x7f0a01ac;

        public static final int user_already_in_contactlist=0x7f0a012f;

        public static final int user_book=0x7f0a02d3;

        public static final int user_card=0x7f0a000e;

        public static final int user_des=0x7f0a02d4;

        public static final int user_name=0x7f0a0066;

        public static final int user_post=0x7f0a02d2;

        public static final int user_recommend_tip=0x7f0a02d5;

        public static final int varCarBIns=0x7f0a029c;

        public static final int varCarBOuts=0x7f0a029d;

        public static final int varChkRunState=0x7f0a0297;

        public static final int varCurFault=0x7f0a0298;

        public static final int varDevId=0x7f0a0291;

        public static final int varLoad=0x7f0a0299;

        public static final int varMBIns=0x7f0a029a;

        public static final int varMBOuts=0x7f0a029b;

        public static final int varMainControllerIns=0x7f0a0292;

        public static final int varMainControllerOuts=0x7f0a0293;

        public static final int varNormalRunState=0x7f0a0296;

        public static final int varPowerCosumption=0x7f0a028e;

        public static final int varRunCount=0x7f0a028f;

        public static final int varRunTime=0x7f0a0290;

        public static final int varSafeMonitorBoardIns=0x7f0a0294;

        public static final int varSafeMonitorBoardOuts=0x7f0a0295;

        public static final int video=0x7f0a002c;

        public static final int viewrec=0x7f0a01eb;

        public static final int voice=0x7f0a002a;

        public static final int voice_call=0x7f0a0030;

        public static final int voice_prefix=0x7f0a002f;

        public static final int waitlogin=0x7f0a01ab;

        public static final int waitstop=0x7f0a01ef;

        public static final int wellLearnPrompt=0x7f0a0267;

        public static final int xmpphost=0x7f0a0209;

        public static final int xmpphostsummary=0x7f0a020b;

        public static final int xmppport=0x7f0a020a;

        public static final int xmppportsummary=0x7f0a020c;

        public static final int yangshengqi=0x7f0a0046;

        public static final int you_are_group=0x7f0a0098;
    }

    public static final class style {

        public static final int AcBar_titleStyle=0x7f0b0026;

        public static final int AnimBottom=0x7f0b0006;

        public static final int AnimFade=0x7f0b0004;

        public static final int AnimFade2=0x7f0b0005;

        public static final int AnimHead=0x7f0b0009;

        public static final int AnimTop=0x7f0b0007;

        public static final int AnimTop2=0x7f0b0008;

        public static final int Anim_style=0x7f0b000a;

        public static final int Anim_style2=0x7f0b000b;

        public static final int AnimationActivity=0x7f0b001b;

        public static final int AppBaseTheme=0x7f0b0015;

        public static final int AppTheme=0x7f0b0000;

        public static final int Dialog=0x7f0b0022;

        public static final int HeadScale=0x7f0b0012;

        public static final int MyAlertDialog=0x7f0b000f;

        public static final int MyDialogStyle=0x7f0b000e;

        public static final int MyDialogStyleBottom=0x7f0b0010;

        public static final int MyDialogStyleTop=0x7f0b0011;

        public static final int PopupAnimation=0x7f0b0016;

        public static final int Sn1_Widget_ActionBar_None=0x7f0b0028;

        public static final int Sn1_Widget_ActionMode=0x7f0b0027;

        public static final int ThemeActivity=0x7f0b001a;

        public static final int Theme_TranslucentActionBar=0x7f0b0023;

        public static final int Theme_TranslucentActionBar_ActionBar=0x7f0b0024;

        public static final int Theme_TranslucentActionBar_ActionBar_Overlay=0x7f0b0025;

        public static final int Transparent=0x7f0b0019;

        public static final int Widget_ActionBar=0x7f0b0017;

        public static final int Widget_ActionBar_Transparent=0x7f0b0018;

        public static final int bottom_line_edit_text_style=0x7f0b0014;

        public static final int chat_content_date_style=0x7f0b0001;

        public static final int chat_text_date_style=0x7f0b0003;

        public static final int chat_text_name_style=0x7f0b0002;

        public static final int devide_line_eee=0x7f0b0013;

        public static final int horizontal_slide=0x7f0b000c;

        public static final int nornal_style=0x7f0b000d;

        public static final int sdw_79351b=0x7f0b001f;

        public static final int sdw_white=0x7f0b001e;

        public static final int text_15_666666_sdw=0x7f0b0021;

        public static final int text_15_ffffff_sdw=0x7f0b0020;

        public static final int text_16_666666=0x7f0b001d;

        public static final int text_18_ffffff=0x7f0b001c;
    }

    public static final class styleable {

        public static final int[] CircleImageView=new int[]{
                0x7f010019, 0x7f01001a
        };

        public static final int[] ContactItemView=new int[]{
                0x7f01001e, 0x7f01001f
        };

        public static final int[] EaseChatExtendMenu=new int[]{
                0x7f010011
        };

        public static final int[] EaseChatMessageList=new int[]{
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };

        public static final int[] EaseContactList=new int[]{
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
        };

        public static final int[] EaseConversationList=new int[]{
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };

        public static final int[] EaseEmojiconMenu=new int[]{
                0x7f01000f, 0x7f010010
        };

        public static final int[] EaseSwitchButton=new int[]{
                0x7f010016, 0x7f010017, 0x7f010018
        };

        public static final int[] EaseTitleBar=new int[]{
                0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };

        public static final int[] PullScrollView=new int[]{
                0x7f01001b, 0x7f01001c, 0x7f01001d
        };

        public static final int CircleImageView_border_color=1;

        public static final int CircleImageView_border_width=0;

        public static final int ContactItemView_contactItemImage=0;

        public static final int ContactItemView_contactItemName=1;

        public static final int EaseChatExtendMenu_numColumns=0;

        public static final int EaseChatMessageList_msgListMyBubbleBackground=0;

        public static final int EaseChatMessageList_msgListOtherBubbleBackground=1;

        public static final int EaseChatMessageList_msgListShowUserAvatar=2;

        public static final int EaseChatMessageList_msgListShowUserNick=3;

        public static final int EaseContactList_ctsListInitialLetterBg=3;

        public static final int EaseContactList_ctsListInitialLetterColor=4;

        public static final int EaseContactList_ctsListPrimaryTextColor=0;

        public static final int EaseContactList_ctsListPrimaryTextSize=1;

        public static final int EaseContactList_ctsListShowSiderBar=2;

        public static final int EaseConversationList_cvsListPrimaryTextColor=0;

        public static final int EaseConversationList_cvsListPrimaryTextSize=3;

        public static final int EaseConversationList_cvsListSecondaryTextColor=1;

        public static final int EaseConversationList_cvsListSecondaryTextSize=4;

        public static final int EaseConversationList_cvsListTimeTextColor=2;

        public static final int EaseConversationList_cvsListTimeTextSize=5;

        public static final int EaseEmojiconMenu_bigEmojiconRows=0;

        public static final int EaseEmojiconMenu_emojiconColumns=1;

        public static final int EaseSwitchButton_switchCloseImage=1;

        public static final int EaseSwitchButton_switchOpenImage=0;

        public static final int EaseSwitchButton_switchStatus=2;

        public static final int EaseTitleBar_titleBarBackground=3;

        public static final int EaseTitleBar_titleBarLeftImage=1;

        public static final int EaseTitleBar_titleBarRightImage=2;

        public static final int EaseTitleBar_titleBarTitle=0;

        public static final int PullScrollView_header=0;

        public static final int PullScrollView_headerHeight=1;

        public static final int PullScrollView_headerVisibleHeight=2;
    }

    public static final class xml {

        public static final int preferences=0x7f050000;
    }
}
