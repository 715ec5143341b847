package com.vallaria.icontrol.client;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background_tab_pressed=0x7f040000;
        public static final int bg_page=0x7f040001;
        public static final int normal_text=0x7f040002;
        public static final int soft_black=0x7f040003;
        public static final int color_label_line=0x7f040004;
        public static final int light_orange=0x7f040005;
        public static final int orange=0x7f040006;
        public static final int little_orange=0x7f040007;
        public static final int yellow=0x7f040008;
        public static final int green=0x7f040009;
        public static final int green_x=0x7f04000a;
        public static final int blue=0x7f04000b;
        public static final int red=0x7f04000c;
        public static final int gray_bg=0x7f04000d;
        public static final int gray_x=0x7f04000e;
        public static final int gray_xx=0x7f04000f;
        public static final int gray_xxx=0x7f040010;
        public static final int gray_xxxx=0x7f040011;
        public static final int gray_xxxxx=0x7f040012;
        public static final int black_x=0x7f040013;
        public static final int black=0x7f040014;
        public static final int litte_white=0x7f040015;
        public static final int white=0x7f040016;
        public static final int soft_white=0x7f040017;
        public static final int white_bg=0x7f040018;
        public static final int color_1c649b=0x7f040019;
        public static final int transparent_bg=0x7f04001a;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int back_n=0x7f020001;
        public static final int back_n_tv=0x7f020002;
        public static final int back_s=0x7f020003;
        public static final int back_s_tv=0x7f020004;
        public static final int big_close=0x7f020005;
        public static final int btn_exit_normal=0x7f020006;
        public static final int btn_exit_selected=0x7f020007;
        public static final int btn_exit_selector=0x7f020008;
        public static final int circle=0x7f020009;
        public static final int circle_s=0x7f02000a;
        public static final int connect_tv_back=0x7f02000b;
        public static final int control_back=0x7f02000c;
        public static final int control_down=0x7f02000d;
        public static final int control_left=0x7f02000e;
        public static final int control_ok=0x7f02000f;
        public static final int control_right=0x7f020010;
        public static final int control_up=0x7f020011;
        public static final int down_n=0x7f020012;
        public static final int down_s=0x7f020013;
        public static final int exit=0x7f020014;
        public static final int home=0x7f020015;
        public static final int ic_launcher=0x7f020016;
        public static final int left_n=0x7f020017;
        public static final int left_s=0x7f020018;
        public static final int logout=0x7f020019;
        public static final int menu_button=0x7f02001a;
        public static final int ok_n=0x7f02001b;
        public static final int ok_s=0x7f02001c;
        public static final int right_n=0x7f02001d;
        public static final int right_s=0x7f02001e;
        public static final int shape_window_float=0x7f02001f;
        public static final int tv_back_btn_normal=0x7f020020;
        public static final int tv_back_btn_selected=0x7f020021;
        public static final int tv_back_btn_selector=0x7f020022;
        public static final int tv_back_icon=0x7f020023;
        public static final int tv_home_btn_normal=0x7f020024;
        public static final int tv_home_btn_selected=0x7f020025;
        public static final int tv_home_btn_selector=0x7f020026;
        public static final int tv_home_icon=0x7f020027;
        public static final int tv_menu_btn_normal=0x7f020028;
        public static final int tv_menu_btn_selected=0x7f020029;
        public static final int tv_menu_btn_selector=0x7f02002a;
        public static final int tv_menu_icon=0x7f02002b;
        public static final int up_n=0x7f02002c;
        public static final int up_s=0x7f02002d;
        public static final int volume_decrease=0x7f02002e;
        public static final int volume_increase=0x7f02002f;
    }
    public static final class id {
        public static final int iv_close=0x7f070000;
        public static final int now_connectdevice_name=0x7f070001;
        public static final int tv_hasconnect=0x7f070002;
        public static final int now_connectdevice_cal=0x7f070003;
        public static final int fl_checkdevices=0x7f070004;
        public static final int tv_hasWifi=0x7f070005;
        public static final int tv_warming_wifi=0x7f070006;
        public static final int lv_devices=0x7f070007;
        public static final int surface_view=0x7f070008;
        public static final int iv_tv_up=0x7f070009;
        public static final int iv_tv_left=0x7f07000a;
        public static final int iv_tv_ok=0x7f07000b;
        public static final int iv_tv_right=0x7f07000c;
        public static final int iv_tv_down=0x7f07000d;
        public static final int exit_btn=0x7f07000e;
        public static final int iv_tv_back=0x7f07000f;
        public static final int drag_layout=0x7f070010;
        public static final int menu_layout=0x7f070011;
        public static final int tv_menu_btn=0x7f070012;
        public static final int tv_home_btn=0x7f070013;
        public static final int tv_bakc_btn=0x7f070014;
        public static final int menu_toggle_btn=0x7f070015;
        public static final int device_model=0x7f070016;
        public static final int tv_devices_name=0x7f070017;
        public static final int imv_dialog_option_1=0x7f070018;
        public static final int imv_dialog_option_2=0x7f070019;
        public static final int imv_dialog_option_3=0x7f07001a;
        public static final int imv_dialog_option_4=0x7f07001b;
        public static final int imv_dialog_option_5=0x7f07001c;
    }
    public static final class layout {
        public static final int act_device_connect_dialog=0x7f030000;
        public static final int act_tv_view=0x7f030001;
        public static final int devices_item=0x7f030002;
        public static final int dialog_options=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppTheme=0x7f060001;
        public static final int AppBaseTheme=0x7f060000;
        public static final int MyDialog=0x7f060002;
    }
}
