package com.android.conceptcommon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int feedback_ignored_packages=0x7f070001;
        public static final int wifi_ap_security=0x7f070002;
        public static final int wifi_eap_method=0x7f070003;
        public static final int wifi_p2p_status=0x7f070004;
        public static final int wifi_p2p_wps_setup=0x7f070005;
        public static final int wifi_security=0x7f070006;
        public static final int wifi_security_no_eap=0x7f070007;
        public static final int wifi_status=0x7f070008;
        public static final int wifi_status_with_ssid=0x7f070009;
    }
    public static final class attr {
        public static final int state_encrypted=0x7f0100a9;
    }
    public static final class color {
        public static final int action_sheet_background=0x7f090006;
        public static final int overlay_bg=0x7f09001c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a000d;
        public static final int activity_vertical_margin=0x7f0a000e;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200d8;
    }
    public static final class id {
        public static final int Button01=0x7f0b0065;
        public static final int Button02=0x7f0b0066;
        public static final int action_settings=0x7f0b011e;
        public static final int button1=0x7f0b0064;
        public static final int close=0x7f0b00ba;
        public static final int imageView1=0x7f0b005b;
        public static final int webview=0x7f0b0009;
    }
    public static final class layout {
        public static final int activity_action_sheet=0x7f030017;
        public static final int activity_overlay_view=0x7f030027;
    }
    public static final class menu {
        public static final int action_sheet=0x7f0e0001;
        public static final int overlay_view=0x7f0e0012;
    }
    public static final class string {
        public static final int action_settings=0x7f0600a2;
        public static final int app_name=0x7f0600a4;
        public static final int available=0x7f0600a7;
        public static final int connected=0x7f0600e3;
        public static final int direct_connection=0x7f0600e7;
        public static final int hello_world=0x7f0600e9;
        public static final int not_available=0x7f0600ea;
        public static final int not_set=0x7f0600eb;
        public static final int proxy=0x7f0600ec;
        public static final int status_description_checking=0x7f0600f3;
        public static final int status_description_enabled=0x7f0600f4;
        public static final int status_description_invalid_host=0x7f0600f5;
        public static final int status_description_invalid_port=0x7f0600f6;
        public static final int status_description_not_enabled=0x7f0600f7;
        public static final int status_description_not_reachable=0x7f0600f8;
        public static final int status_description_web_not_reachable=0x7f0600f9;
        public static final int status_hostname_empty=0x7f0600fa;
        public static final int status_hostname_notvalid=0x7f0600fb;
        public static final int status_hostname_valid=0x7f0600fc;
        public static final int status_port_empty=0x7f0600fd;
        public static final int status_port_notvalid=0x7f0600fe;
        public static final int status_port_valid=0x7f0600ff;
        public static final int status_proxy_disabled=0x7f060100;
        public static final int status_proxy_enabled=0x7f060101;
        public static final int status_proxy_mobile_disabled=0x7f060102;
        public static final int status_proxy_not_reachable=0x7f060103;
        public static final int status_proxy_not_valid_informations=0x7f060104;
        public static final int status_proxy_reachable=0x7f060105;
        public static final int status_title_checking=0x7f060106;
        public static final int status_title_enabled=0x7f060107;
        public static final int status_title_invalid_host=0x7f060108;
        public static final int status_title_invalid_port=0x7f060109;
        public static final int status_title_not_enabled=0x7f06010a;
        public static final int status_title_not_reachable=0x7f06010b;
        public static final int status_title_web_not_reachable=0x7f06010c;
        public static final int status_web_not_reachable=0x7f06010d;
        public static final int status_web_reachable=0x7f06010e;
        public static final int status_wifi_enabled=0x7f06010f;
        public static final int status_wifi_enabled_disconnected=0x7f060110;
        public static final int status_wifi_not_enabled=0x7f060111;
        public static final int status_wifi_not_selected=0x7f060112;
        public static final int status_wifi_selected=0x7f060113;
        public static final int title_activity_action_sheet=0x7f060117;
        public static final int title_activity_overlay_view=0x7f060123;
        public static final int wifi_security_eap=0x7f06012d;
        public static final int wifi_security_none=0x7f06012e;
        public static final int wifi_security_psk_generic=0x7f06012f;
        public static final int wifi_security_short_eap=0x7f060130;
        public static final int wifi_security_short_psk_generic=0x7f060131;
        public static final int wifi_security_short_wep=0x7f060132;
        public static final int wifi_security_short_wpa=0x7f060133;
        public static final int wifi_security_short_wpa2=0x7f060134;
        public static final int wifi_security_short_wpa_wpa2=0x7f060135;
        public static final int wifi_security_wep=0x7f060136;
        public static final int wifi_security_wpa=0x7f060137;
        public static final int wifi_security_wpa2=0x7f060138;
        public static final int wifi_security_wpa_wpa2=0x7f060139;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0000;
        public static final int Theme_Transparent=0x7f0d0032;
    }
    public static final class styleable {
        public static final int[] WifiEncryptionState={ 0x7f0100a9 };
        public static final int WifiEncryptionState_state_encrypted=0;
    }
}
