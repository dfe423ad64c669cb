package cn.peltevex.efish;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int left_in = 0x7f01004e;

    public static final int left_out = 0x7f01004f;

    public static final int right_in = 0x7f010053;

    public static final int right_out = 0x7f010054;

    private anim() {
    }
  }

  public static final class attr {
    public static final int ksg_curve_duration = 0x7f0301c8;

    public static final int ksg_enter_duration = 0x7f0301c9;

    public static final int status = 0x7f0302fc;

    public static final int switch_off_color = 0x7f030311;

    public static final int switch_on_color = 0x7f030312;

    private attr() {
    }
  }

  public static final class color {
    public static final int black = 0x7f050021;

    public static final int desccolor = 0x7f05003d;

    public static final int purple_200 = 0x7f0500e2;

    public static final int purple_500 = 0x7f0500e3;

    public static final int purple_700 = 0x7f0500e4;

    public static final int red_1 = 0x7f0500e6;

    public static final int teal_200 = 0x7f0500f3;

    public static final int teal_700 = 0x7f0500f4;

    public static final int theme = 0x7f0500f7;

    public static final int theme_back = 0x7f0500f8;

    public static final int theme_onclick = 0x7f0500f9;

    public static final int trans = 0x7f0500fc;

    public static final int white = 0x7f050147;

    private color() {
    }
  }

  public static final class drawable {
    public static final int baseline_backspace_24 = 0x7f070058;

    public static final int baseline_star_24 = 0x7f070059;

    public static final int bg_mback = 0x7f07005a;

    public static final int bg_select = 0x7f07005b;

    public static final int feedback = 0x7f07007b;

    public static final int fn = 0x7f07007c;

    public static final int gd = 0x7f07007d;

    public static final int h2 = 0x7f07007e;

    public static final int h3 = 0x7f07007f;

    public static final int h5 = 0x7f070080;

    public static final int h7 = 0x7f070081;

    public static final int h8 = 0x7f070082;

    public static final int ha = 0x7f070083;

    public static final int hj = 0x7f070084;

    public static final int home_d = 0x7f070085;

    public static final int home_p = 0x7f070086;

    public static final int hy = 0x7f070087;

    public static final int ic_border_main = 0x7f070088;

    public static final int ic_launcher_background = 0x7f07008b;

    public static final int ic_launcher_foreground = 0x7f07008c;

    public static final int login = 0x7f070093;

    public static final int logout = 0x7f070094;

    public static final int me = 0x7f07009f;

    public static final int me_d = 0x7f0700a0;

    public static final int me_p = 0x7f0700a1;

    public static final int model_d = 0x7f0700a2;

    public static final int model_p = 0x7f0700a3;

    public static final int music_d = 0x7f0700ae;

    public static final int music_p = 0x7f0700af;

    public static final int musiccard = 0x7f0700b0;

    public static final int muyu1 = 0x7f0700b1;

    public static final int next = 0x7f0700b3;

    public static final int ontiming = 0x7f0700c0;

    public static final int order = 0x7f0700c1;

    public static final int pause = 0x7f0700c2;

    public static final int pitchon = 0x7f0700c3;

    public static final int play = 0x7f0700c4;

    public static final int privacy = 0x7f0700c5;

    public static final int refresh = 0x7f0700eb;

    public static final int timing = 0x7f0700ef;

    public static final int user = 0x7f07018e;

    public static final int version = 0x7f07018f;

    public static final int wronguser = 0x7f070190;

    public static final int x_vip = 0x7f070191;

    private drawable() {
    }
  }

  public static final class id {
    public static final int tv_note;

    public static final int tv_term;

    public static final int FL_back;

    public static final int FL_home;

    public static final int FL_me;

    public static final int FL_mod;

    public static final int FL_msc;

    public static final int LL_his_title;

    public static final int TV_config;

    public static final int bt_exit;

    public static final int btn_enter;

    public static final int btn_exit;

    public static final int cd_account;

    public static final int cd_cancel;

    public static final int cd_day;

    public static final int cd_feedback;

    public static final int cd_login;

    public static final int cd_logout;

    public static final int cd_month;

    public static final int cd_orderlist;

    public static final int cd_pay;

    public static final int cd_pri;

    public static final int cd_ser;

    public static final int cd_ter;

    public static final int cd_vip;

    public static final int cd_year;

    public static final int cv_cover;

    public static final int cv_homepage;

    public static final int cv_item_scrolling_bg;

    public static final int cv_mepage;

    public static final int cv_modelpage;

    public static final int cv_modelshake;

    public static final int cv_musicpage;

    public static final int cv_prompt_confirm;

    public static final int cv_prompt_dismiss;

    public static final int cv_starttiming;

    public static final int cv_tone;

    public static final int cv_web2top;

    public static final int et_dialog_add_scrolling_txt;

    public static final int fl_main;

    public static final int iv_headerimage;

    public static final int iv_homepage;

    public static final int iv_item_scrolling_vip;

    public static final int iv_item_tone_vip;

    public static final int iv_mepage;

    public static final int iv_modelpage;

    public static final int iv_musicon;

    public static final int iv_musicpage;

    public static final int iv_musicplay;

    public static final int iv_muyu;

    public static final int iv_timing;

    public static final int iv_tone;

    public static final int iv_webBack;

    public static final int layout_privacy_title;

    public static final int layout_to_do;

    public static final int line;

    public static final int ll_price;

    public static final int ly_musicba;

    public static final int mcv_reset;

    public static final int recycler_view;

    public static final int rl_home_scrolling;

    public static final int rlv_music;

    public static final int rlv_muyu;

    public static final int rlv_tone;

    public static final int rv_model_scrolling;

    public static final int sb_toneshake;

    public static final int sd_interval;

    public static final int sd_timing;

    public static final int text_privacy_title;

    public static final int tv_content;

    public static final int tv_date;

    public static final int tv_dialog_add_scrolling_dismiss;

    public static final int tv_dialog_add_scrolling_save;

    public static final int tv_final_price;

    public static final int tv_homepage;

    public static final int tv_hy;

    public static final int tv_interval;

    public static final int tv_item_scrolling_txt;

    public static final int tv_mepage;

    public static final int tv_modelpage;

    public static final int tv_musicname;

    public static final int tv_musicpage;

    public static final int tv_musicstartname;

    public static final int tv_muyudesc;

    public static final int tv_nickname;

    public static final int tv_num;

    public static final int tv_over;

    public static final int tv_prices;

    public static final int tv_privacy_tips;

    public static final int tv_prompt_confirm;

    public static final int tv_prompt_desc;

    public static final int tv_prompt_dismiss;

    public static final int tv_prompt_title;

    public static final int tv_refund;

    public static final int tv_starttiming;

    public static final int tv_timing;

    public static final int tv_title;

    public static final int tv_tone;

    public static final int tv_versionname;

    public static final int tv_vip_inform;

    public static final int txt1;

    public static final int txt2;

    public static final int txt3;

    public static final int web_view_container;

    static {
      tv_note = 0x7f080230;
      tv_term = 0x7f08023d;
      FL_back = 0x7f080004;
      FL_home = 0x7f080005;
      FL_me = 0x7f080006;
      FL_mod = 0x7f080007;
      FL_msc = 0x7f080008;
      LL_his_title = 0x7f08000a;
      TV_config = 0x7f080014;
      bt_exit = 0x7f08006a;
      btn_enter = 0x7f08006b;
      btn_exit = 0x7f08006c;
      cd_account = 0x7f080074;
      cd_cancel = 0x7f080075;
      cd_day = 0x7f080076;
      cd_feedback = 0x7f080077;
      cd_login = 0x7f080078;
      cd_logout = 0x7f080079;
      cd_month = 0x7f08007a;
      cd_orderlist = 0x7f08007b;
      cd_pay = 0x7f08007c;
      cd_pri = 0x7f08007d;
      cd_ser = 0x7f08007e;
      cd_ter = 0x7f08007f;
      cd_vip = 0x7f080080;
      cd_year = 0x7f080081;
      cv_cover = 0x7f0800a1;
      cv_homepage = 0x7f0800a2;
      cv_item_scrolling_bg = 0x7f0800a3;
      cv_mepage = 0x7f0800a4;
      cv_modelpage = 0x7f0800a5;
      cv_modelshake = 0x7f0800a6;
      cv_musicpage = 0x7f0800a7;
      cv_prompt_confirm = 0x7f0800a8;
      cv_prompt_dismiss = 0x7f0800a9;
      cv_starttiming = 0x7f0800aa;
      cv_tone = 0x7f0800ab;
      cv_web2top = 0x7f0800ac;
      et_dialog_add_scrolling_txt = 0x7f0800d2;
      fl_main = 0x7f0800dd;
      iv_headerimage = 0x7f080107;
      iv_homepage = 0x7f080108;
      iv_item_scrolling_vip = 0x7f080109;
      iv_item_tone_vip = 0x7f08010a;
      iv_mepage = 0x7f08010b;
      iv_modelpage = 0x7f08010c;
      iv_musicon = 0x7f08010d;
      iv_musicpage = 0x7f08010e;
      iv_musicplay = 0x7f08010f;
      iv_muyu = 0x7f080110;
      iv_timing = 0x7f080112;
      iv_tone = 0x7f080113;
      iv_webBack = 0x7f080114;
      layout_privacy_title = 0x7f080119;
      layout_to_do = 0x7f08011a;
      line = 0x7f08011d;
      ll_price = 0x7f080126;
      ly_musicba = 0x7f080127;
      mcv_reset = 0x7f08013c;
      recycler_view = 0x7f080186;
      rl_home_scrolling = 0x7f08018c;
      rlv_music = 0x7f08018d;
      rlv_muyu = 0x7f08018e;
      rlv_tone = 0x7f08018f;
      rv_model_scrolling = 0x7f080192;
      sb_toneshake = 0x7f080196;
      sd_interval = 0x7f08019e;
      sd_timing = 0x7f08019f;
      text_privacy_title = 0x7f0801ed;
      tv_content = 0x7f08021e;
      tv_date = 0x7f08021f;
      tv_dialog_add_scrolling_dismiss = 0x7f080220;
      tv_dialog_add_scrolling_save = 0x7f080221;
      tv_final_price = 0x7f080223;
      tv_homepage = 0x7f080225;
      tv_hy = 0x7f080226;
      tv_interval = 0x7f080227;
      tv_item_scrolling_txt = 0x7f080228;
      tv_mepage = 0x7f080229;
      tv_modelpage = 0x7f08022a;
      tv_musicname = 0x7f08022b;
      tv_musicpage = 0x7f08022c;
      tv_musicstartname = 0x7f08022d;
      tv_muyudesc = 0x7f08022e;
      tv_nickname = 0x7f08022f;
      tv_num = 0x7f080231;
      tv_over = 0x7f080232;
      tv_prices = 0x7f080235;
      tv_privacy_tips = 0x7f080236;
      tv_prompt_confirm = 0x7f080237;
      tv_prompt_desc = 0x7f080238;
      tv_prompt_dismiss = 0x7f080239;
      tv_prompt_title = 0x7f08023a;
      tv_refund = 0x7f08023b;
      tv_starttiming = 0x7f08023c;
      tv_timing = 0x7f08023e;
      tv_title = 0x7f08023f;
      tv_tone = 0x7f080240;
      tv_versionname = 0x7f080241;
      tv_vip_inform = 0x7f080242;
      txt1 = 0x7f080243;
      txt2 = 0x7f080244;
      txt3 = 0x7f080245;
      web_view_container = 0x7f08025a;
    }

    private id() {
    }
  }

  public static final class layout {
    public static final int activity_account = 0x7f0b001c;

    public static final int activity_checkorder = 0x7f0b001d;

    public static final int activity_main = 0x7f0b001e;

    public static final int activity_package = 0x7f0b001f;

    public static final int activity_privacy_term = 0x7f0b0020;

    public static final int activity_term = 0x7f0b0021;

    public static final int dialog_add_scrolling_txt = 0x7f0b0032;

    public static final int dialog_exit = 0x7f0b0033;

    public static final int dialog_privacy = 0x7f0b0034;

    public static final int dialog_prompt = 0x7f0b0035;

    public static final int fm_home = 0x7f0b0036;

    public static final int fm_me = 0x7f0b0037;

    public static final int fm_model = 0x7f0b0038;

    public static final int fm_music = 0x7f0b0039;

    public static final int fruit_music = 0x7f0b003a;

    public static final int fruit_tone = 0x7f0b003b;

    public static final int item_order_list = 0x7f0b0046;

    public static final int item_scrolling_txt = 0x7f0b0047;

    public static final int pop_timing = 0x7f0b0095;

    private layout() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0d0000;

    private mipmap() {
    }
  }

  public static final class raw {
    public static final int a = 0x7f0f0000;

    public static final int a100327 = 0x7f0f0001;

    public static final int a1212080 = 0x7f0f0002;

    public static final int a12412132 = 0x7f0f0003;

    public static final int a1406844 = 0x7f0f0004;

    public static final int a1620426 = 0x7f0f0005;

    public static final int a233732 = 0x7f0f0006;

    public static final int a25843460 = 0x7f0f0007;

    public static final int a27170568 = 0x7f0f0008;

    public static final int a293082 = 0x7f0f0009;

    public static final int a30173951 = 0x7f0f000a;

    public static final int a3042452 = 0x7f0f000b;

    public static final int a305412 = 0x7f0f000c;

    public static final int a31710755 = 0x7f0f000d;

    public static final int a37006665 = 0x7f0f000e;

    public static final int a4374986 = 0x7f0f000f;

    public static final int a5984466 = 0x7f0f0010;

    public static final int a828439 = 0x7f0f0011;

    public static final int a8318532 = 0x7f0f0012;

    public static final int a8658151 = 0x7f0f0013;

    public static final int b = 0x7f0f0014;

    public static final int c = 0x7f0f0015;

    public static final int d = 0x7f0f0016;

    public static final int e = 0x7f0f0017;

    public static final int f = 0x7f0f0018;

    public static final int g = 0x7f0f0019;

    public static final int h = 0x7f0f001a;

    public static final int i = 0x7f0f001b;

    public static final int j = 0x7f0f001c;

    public static final int k = 0x7f0f001d;

    public static final int l = 0x7f0f001e;

    public static final int m = 0x7f0f001f;

    public static final int n = 0x7f0f0020;

    public static final int o = 0x7f0f0021;

    public static final int p = 0x7f0f0022;

    public static final int q = 0x7f0f0023;

    private raw() {
    }
  }

  public static final class style {
    public static final int AnimationActivity = 0x7f11000a;

    public static final int DialogTheme = 0x7f1100ed;

    public static final int ExitThemeDialog = 0x7f1100fc;

    public static final int PrivacyThemeDialog = 0x7f110118;

    public static final int Theme_电子木鱼 = 0x7f1101f0;

    public static final int wx_theme = 0x7f110308;

    private style() {
    }
  }

  public static final class styleable {
    public static final int[] KsgLikeView = {
      0x7f0301c8, 0x7f0301c9
    };

    public static final int KsgLikeView_ksg_curve_duration = 0;

    public static final int KsgLikeView_ksg_enter_duration = 1;

    public static final int[] SwitchButtonView = {
      0x7f0302fc, 0x7f030311, 0x7f030312
    };

    public static final int SwitchButtonView_status = 0;

    public static final int SwitchButtonView_switch_off_color = 1;

    public static final int SwitchButtonView_switch_on_color = 2;

    private styleable() {
    }
  }

  public static final class xml {
    public static final int backup_rules = 0x7f130000;

    public static final int data_extraction_rules = 0x7f130001;

    public static final int file_paths = 0x7f130002;

    public static final int network_security_config = 0x7f130003;

    private xml() {
    }
  }
}
