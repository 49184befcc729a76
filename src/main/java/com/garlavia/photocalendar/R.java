package com.garlavia.photocalendar;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int appcode=0x7f010005;
        public static final int adtype=0x7f010006;
        public static final int gender=0x7f010007;
        public static final int age=0x7f010008;
        public static final int reloadInterval=0x7f010009;
        public static final int dynamicReloadInterval=0x7f01000a;
        public static final int gps=0x7f01000b;
        public static final int effect=0x7f01000c;
        public static final int allowcall=0x7f01000d;
    }
    public static final class color {
        public static final int Black=0x7f040001;
        public static final int White=0x7f040000;
        public static final int Grey=0x7f040002;
        public static final int DarkGrey=0x7f040003;
        public static final int Green=0x7f040004;
        public static final int TransparentGrey=0x7f040005;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int bar=0x7f020001;
        public static final int btn_delete=0x7f020002;
        public static final int btn_info=0x7f020003;
        public static final int btn_share=0x7f020004;
        public static final int btn_slide=0x7f020005;
        public static final int cal_gradient=0x7f020006;
        public static final int cal_left=0x7f020007;
        public static final int cal_right=0x7f020008;
        public static final int cal_title=0x7f020009;
        public static final int camera=0x7f02000a;
        public static final int camera_on=0x7f02000b;
        public static final int company_info=0x7f02000c;
        public static final int frame_cal=0x7f02000d;
        public static final int frame_photo=0x7f02000e;
        public static final int frame_thumb=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int list_cell_normal_state=0x7f020011;
        public static final int list_cell_selected_state=0x7f020012;
        public static final int list_cell_selector=0x7f020013;
        public static final int photo_title_bg=0x7f020014;
        public static final int stub=0x7f020015;
        public static final int tab=0x7f020016;
        public static final int tab_camera=0x7f020017;
        public static final int tab_on=0x7f020018;
        public static final int tab_selected=0x7f020019;
        public static final int tab_selector=0x7f02001a;
        public static final int tab_text_selector=0x7f02001b;
        public static final int tab_text_selector_shadow=0x7f02001c;
        public static final int test=0x7f02001d;
        public static final int title=0x7f02001e;
    }
    public static final class id {
        public static final int list_cell_thumb=0x7f070000;
        public static final int list_cell_title=0x7f070001;
        public static final int calendar_body=0x7f070002;
        public static final int calendar_calendar_footer=0x7f070003;
        public static final int calendar_nav=0x7f070004;
        public static final int cal_month_left_button=0x7f070005;
        public static final int cal_month_title=0x7f070006;
        public static final int cal_month_right_button=0x7f070007;
        public static final int sun=0x7f070008;
        public static final int mon=0x7f070009;
        public static final int tue=0x7f07000a;
        public static final int wed=0x7f07000b;
        public static final int thu=0x7f07000c;
        public static final int fri=0x7f07000d;
        public static final int sat=0x7f07000e;
        public static final int detailView_title=0x7f070010;
        public static final int compnay_info=0x7f07000f;
        public static final int adlayout=0x7f070011;
        public static final int adView=0x7f070012;
        public static final int gallery=0x7f070013;
        public static final int progressView=0x7f070014;
        public static final int ImgGridView=0x7f070015;
        public static final int ImageView01=0x7f070016;
        public static final int ImageView02=0x7f070017;
        public static final int ImageView03=0x7f070018;
        public static final int ImageView04=0x7f070019;
        public static final int progress_bar=0x7f07001d;
        public static final int progress_text=0x7f07001e;
        public static final int progress_indi=0x7f07001f;
        public static final int list_cell_count=0x7f07001b;
        public static final int section=0x7f07001a;
        public static final int imageView1=0x7f07001c;
        public static final int list=0x7f070020;
        public static final int photoviewer_pager=0x7f070021;
        public static final int nav_top=0x7f070022;
        public static final int top_nav_title=0x7f070023;
        public static final int nav_bottom=0x7f070024;
        public static final int bottom_nav_title=0x7f070025;
        public static final int frame1=0x7f070026;
        public static final int frame2=0x7f070027;
        public static final int frame3=0x7f070028;
        public static final int frame4=0x7f070029;
        public static final int tab_text=0x7f07002a;
        public static final int camera_btn=0x7f07002b;
        public static final int loading_view=0x7f07002c;
        public static final int loading_text=0x7f07002d;
    }
    public static final class layout {
        public static final int cal_list_cell=0x7f030000;
        public static final int calendar_layout=0x7f030001;
        public static final int calendar_nav=0x7f030002;
        public static final int compnay_info=0x7f030003;
        public static final int detail_view=0x7f030004;
        public static final int gallery=0x7f030005;
        public static final int hpager=0x7f030006;
        public static final int image_list=0x7f030007;
        public static final int item=0x7f030008;
        public static final int list_acitivity=0x7f030009;
        public static final int list_cell=0x7f03000a;
        public static final int loading_activity=0x7f03000b;
        public static final int main=0x7f03000c;
        public static final int photoviewcontainer=0x7f03000d;
        public static final int photoviewer=0x7f03000e;
        public static final int progressview=0x7f03000f;
        public static final int section_item=0x7f030010;
        public static final int subtab_text=0x7f030011;
        public static final int tab=0x7f030012;
    }
    public static final class string {
        public static final int hello=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int full_date_format=0x7f050002;
        public static final int detail_date_format=0x7f050003;
        public static final int time_format=0x7f050004;
        public static final int detail_photo_date_format=0x7f050005;
        public static final int album=0x7f050006;
        public static final int calendar=0x7f050008;
        public static final int month=0x7f050007;
        public static final int sun=0x7f050009;
        public static final int mon=0x7f05000a;
        public static final int tue=0x7f05000b;
        public static final int wed=0x7f05000c;
        public static final int thu=0x7f05000d;
        public static final int fri=0x7f05000e;
        public static final int sat=0x7f05000f;
        public static final int slide_show=0x7f050010;
        public static final int delete_photo=0x7f050011;
        public static final int share_photo=0x7f050012;
        public static final int info=0x7f050013;
        public static final int delete_title=0x7f050014;
        public static final int delete_msg=0x7f050015;
        public static final int loading_title=0x7f050016;
        public static final int loading_comp=0x7f050017;
        public static final int loading_qu=0x7f050018;
    }
    public static final class style {
        public static final int TabTextStyle=0x7f060000;
        public static final int CalWeekName=0x7f060001;
        public static final int CalMonthTitle=0x7f060002;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int[] com_cauly_android_ad_AdView = {
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d
        };
        public static final int com_cauly_android_ad_AdView_adtype = 1;
        public static final int com_cauly_android_ad_AdView_age = 3;
        public static final int com_cauly_android_ad_AdView_allowcall = 8;
        public static final int com_cauly_android_ad_AdView_appcode = 0;
        public static final int com_cauly_android_ad_AdView_dynamicReloadInterval = 5;
        public static final int com_cauly_android_ad_AdView_effect = 7;
        public static final int com_cauly_android_ad_AdView_gender = 2;
        public static final int com_cauly_android_ad_AdView_gps = 6;
        public static final int com_cauly_android_ad_AdView_reloadInterval = 4;
    };
}
