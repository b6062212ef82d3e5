package net.quanelix.pvstop;

public final class R {
    public static final class attr {
        public static final int cameraBearing=0x7f010001;
        public static final int cameraTargetLat=0x7f010002;
        public static final int cameraTargetLng=0x7f010003;
        public static final int cameraTilt=0x7f010004;
        public static final int cameraZoom=0x7f010005;
        public static final int mapType=0x7f010000;
        public static final int uiCompass=0x7f010006;
        public static final int uiRotateGestures=0x7f010007;
        public static final int uiScrollGestures=0x7f010008;
        public static final int uiTiltGestures=0x7f010009;
        public static final int uiZoomControls=0x7f01000a;
        public static final int uiZoomGestures=0x7f01000b;
        public static final int useViewLifecycle=0x7f01000c;
        public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class array {
        public static final int DistanceList_titles=0x7f090000;
        public static final int DistanceList_values=0x7f090001;
    }
    public static final class color {
        public static final int colorClassementFrameBackground=0x7f05000a;
        public static final int colorClassementInfo=0x7f05000c;
        public static final int colorClassementWindowBackground=0x7f05000b;
        public static final int common_action_bar_splitter=0x7f050009;
        public static final int common_signin_btn_dark_text_default=0x7f050000;
        public static final int common_signin_btn_dark_text_disabled=0x7f050002;
        public static final int common_signin_btn_dark_text_focused=0x7f050003;
        public static final int common_signin_btn_dark_text_pressed=0x7f050001;
        public static final int common_signin_btn_default_background=0x7f050008;
        public static final int common_signin_btn_light_text_default=0x7f050004;
        public static final int common_signin_btn_light_text_disabled=0x7f050006;
        public static final int common_signin_btn_light_text_focused=0x7f050007;
        public static final int common_signin_btn_light_text_pressed=0x7f050005;
        public static final int common_signin_btn_text_dark=0x7f05000d;
        public static final int common_signin_btn_text_light=0x7f05000e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark=0x7f020000;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020001;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020002;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020003;
        public static final int common_signin_btn_icon_disabled_light=0x7f020004;
        public static final int common_signin_btn_icon_focus_dark=0x7f020005;
        public static final int common_signin_btn_icon_focus_light=0x7f020006;
        public static final int common_signin_btn_icon_light=0x7f020007;
        public static final int common_signin_btn_icon_normal_dark=0x7f020008;
        public static final int common_signin_btn_icon_normal_light=0x7f020009;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000a;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000b;
        public static final int common_signin_btn_text_dark=0x7f02000c;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000d;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02000f;
        public static final int common_signin_btn_text_disabled_light=0x7f020010;
        public static final int common_signin_btn_text_focus_dark=0x7f020011;
        public static final int common_signin_btn_text_focus_light=0x7f020012;
        public static final int common_signin_btn_text_light=0x7f020013;
        public static final int common_signin_btn_text_normal_dark=0x7f020014;
        public static final int common_signin_btn_text_normal_light=0x7f020015;
        public static final int common_signin_btn_text_pressed_dark=0x7f020016;
        public static final int common_signin_btn_text_pressed_light=0x7f020017;
        public static final int ic_launcher=0x7f020018;
    }
    public static final class id {
        public static final int MessageNotification=0x7f060011;
        public static final int TitleNotification=0x7f060010;
        public static final int action_settings=0x7f060015;
        public static final int action_shareApp=0x7f060016;
        public static final int adView=0x7f060008;
        public static final int buttonAbonneMoi=0x7f060009;
        public static final int buttonCancel=0x7f060006;
        public static final int buttonClose=0x7f060012;
        public static final int buttonMerci=0x7f060013;
        public static final int buttonSignal=0x7f06000b;
        public static final int layoutMap=0x7f06000c;
        public static final int map=0x7f06000d;
        public static final int hybrid=0x7f060004;
        public static final int linearLayout1=0x7f06000f;
        public static final int progressBar1=0x7f060007;
        public static final int textAbonneMoi=0x7f060005;
        public static final int textAlerteAdress=0x7f06000a;
        public static final int textInformation=0x7f06000e;
        public static final int none=0x7f060000;
        public static final int normal=0x7f060001;
        public static final int satellite=0x7f060002;
        public static final int terrain=0x7f060003;
        public static final int textViewTime=0x7f060014;
    }
    public static final class layout {
        public static final int activity_abonne_moi=0x7f030000;
        public static final int activity_alert_dialog=0x7f030001;
        public static final int activity_pvstop_main=0x7f030002;
        public static final int activity_pvstop_notification=0x7f030003;
    }
    public static final class menu {
        public static final int abonne_moi=0x7f0b0000;
        public static final int alert_dialog=0x7f0b0001;
        public static final int pvstop_main=0x7f0b0002;
        public static final int pvstop_notification=0x7f0b0003;
    }
    public static final class string {
        public static final int AlertAddress=0x7f07001c;
        public static final int Cancel=0x7f07001b;
        public static final int action_settings=0x7f070016;
        public static final int adDuration=0x7f070029;
        public static final int admob_unit_id=0x7f070027;
        public static final int alerte=0x7f070021;
        public static final int app_name=0x7f070015;
        public static final int auth_client_needs_enabling_title=0x7f070010;
        public static final int auth_client_needs_installation_title=0x7f070011;
        public static final int auth_client_needs_update_title=0x7f070012;
        public static final int auth_client_play_services_err_notification_msg=0x7f070013;
        public static final int auth_client_requested_by_msg=0x7f070014;
        public static final int auth_client_using_bad_version_title=0x7f07000f;
        public static final int buttonRaiseAlert=0x7f07001d;
        public static final int close=0x7f070026;
        public static final int common_google_play_services_enable_button=0x7f070006;
        public static final int common_google_play_services_enable_text=0x7f070005;
        public static final int common_google_play_services_enable_title=0x7f070004;
        public static final int common_google_play_services_install_button=0x7f070003;
        public static final int common_google_play_services_install_text_phone=0x7f070001;
        public static final int common_google_play_services_install_text_tablet=0x7f070002;
        public static final int common_google_play_services_install_title=0x7f070000;
        public static final int common_google_play_services_unknown_issue=0x7f070009;
        public static final int common_google_play_services_unsupported_text=0x7f07000b;
        public static final int common_google_play_services_unsupported_title=0x7f07000a;
        public static final int common_google_play_services_update_button=0x7f07000c;
        public static final int common_google_play_services_update_text=0x7f070008;
        public static final int common_google_play_services_update_title=0x7f070007;
        public static final int common_signin_button_text=0x7f07000d;
        public static final int common_signin_button_text_long=0x7f07000e;
        public static final int distance_alert=0x7f070020;
        public static final int host=0x7f07002a;
        public static final int information=0x7f070022;
        public static final int informationInit=0x7f07002b;
        public static final int informationVersion=0x7f070023;
        public static final int labelAbonneMoi=0x7f07001a;
        public static final int labelButtonAbonneMoi=0x7f070017;
        public static final int labelButtonDesabonneMoi=0x7f070018;
        public static final int mail_text=0x7f07002c;
        public static final int message_alert=0x7f07001f;
        public static final int pref_header_data_sync=0x7f070030;
        public static final int pref_header_general=0x7f07002f;
        public static final int pref_title_info=0x7f07002e;
        public static final int pref_title_pref_distance=0x7f070031;
        public static final int pref_title_pref_share_app=0x7f070032;
        public static final int textInformation=0x7f070025;
        public static final int title_activity_abonne_moi=0x7f070019;
        public static final int title_activity_alert_dialog=0x7f07001e;
        public static final int title_activity_pvstop_notification=0x7f070024;
        public static final int title_activity_settings=0x7f07002d;
        public static final int version=0x7f070028;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
    public static final class xml {
        public static final int pref_general=0x7f040000;
        public static final int pref_headers=0x7f040001;
    }
}
