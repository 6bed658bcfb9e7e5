package com.amazon.webapp;

public final class R {
    public static final class array {
        public static final int sensitiveIntentParams=0x7f060000;
        public static final int sensitiveIntentParamsDebug=0x7f060001;
        public static final int sensitiveJSKeywords=0x7f060002;
        public static final int sensitiveJSKeywordsDebug=0x7f060003;
        public static final int sensitiveURLParams=0x7f060004;
        public static final int sensitiveURLParamsDebug=0x7f060005;
        public static final int webviewConsoleLogBlacklist=0x7f060006;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int webview_visual_indicator_default=0x7f070000;
    }
    public static final class color {
        public static final int store_webview_background_color=0x7f080000;
        public static final int store_webview_transition_cover_background_color=0x7f080001;
    }
    public static final class dimen {
        public static final int acos_status_bar_height=0x7f090000;
    }
    public static final class drawable {
        public static final int acos_btn_check_off_amzn=0x7f020000;
        public static final int acos_btn_check_off_disabled_amzn=0x7f020001;
        public static final int acos_btn_check_off_disabled_focused_amzn=0x7f020002;
        public static final int acos_btn_check_off_focused_amzn=0x7f020003;
        public static final int acos_btn_check_off_pressed_amzn=0x7f020004;
        public static final int acos_btn_check_on_amzn=0x7f020005;
        public static final int acos_btn_check_on_focused_amzn=0x7f020006;
        public static final int acos_btn_check_on_pressed_amzn=0x7f020007;
        public static final int acos_dialog_full_amzn=0x7f020008;
        public static final int acos_list_divider_amzn=0x7f020009;
        public static final int acos_spinner_background_amzn=0x7f02000a;
        public static final int acos_toast_frame_amzn=0x7f02000b;
        public static final int background_amzn=0x7f02000c;
        public static final int ic_kindle=0x7f02000d;
    }
    public static final class id {
        public static final int StoreHostWebView=0x7f0e0003;
        public static final int StoreHostWebViewContainer=0x7f0e0009;
        public static final int auth_debug_screen_layout=0x7f0e0000;
        public static final int dump_to_email=0x7f0e0002;
        public static final int dump_to_file=0x7f0e0001;
        public static final int frame_layout=0x7f0e0006;
        public static final int header_action_bar=0x7f0e0008;
        public static final int header_action_bar_library_store_button=0x7f0e000a;
        public static final int leftPanel=0x7f0e0007;
        public static final int sidePanelLayout=0x7f0e0005;
        public static final int storeHostWebViewProgressBar=0x7f0e0004;
        public static final int swat_ratingbar_nav_pane_menu_header=0x7f0e000b;
    }
    public static final class integer {
        public static final int debug_build_timeout_value=0x7f0a0000;
        public static final int prefetch_timer_interval_minutes_default=0x7f0a0001;
        public static final int wan_timeout_value=0x7f0a0002;
        public static final int wifi_timeout_value=0x7f0a0003;
    }
    public static final class layout {
        public static final int auth_debug_screen=0x7f030000;
        public static final int store_html5_transition_cover=0x7f030001;
        public static final int store_html5_transition_cover_with_glow=0x7f030002;
        public static final int store_screen_common=0x7f030003;
        public static final int store_screen_gen6=0x7f030004;
        public static final int swat_ratingbar_i_nav_pane_menu_header=0x7f030005;
    }
    public static final class menu {
        public static final int header_bar=0x7f0d0000;
    }
    public static final class raw {
        public static final int appcachecallback=0x7f050000;
        public static final int appcachequery=0x7f050001;
        public static final int browserhost=0x7f050002;
        public static final int dummynavigationdata=0x7f050003;
        public static final int initialnavigationdata=0x7f050004;
        public static final int nativehost=0x7f050005;
    }
    public static final class string {
        public static final int app_name=0x7f0b0000;
        public static final int app_name_news=0x7f0b0001;
        public static final int books_library_uri=0x7f0b0002;
        public static final int bookstore_loading=0x7f0b0003;
        public static final int bookstore_search_default_subtitle=0x7f0b0004;
        public static final int bookstore_search_default_title=0x7f0b0005;
        public static final int bookstore_storefront_default_subtitle=0x7f0b0006;
        public static final int bookstore_storefront_default_title=0x7f0b0007;
        public static final int button_ok=0x7f0b0008;
        public static final int cms_explore_fluidity_metric=0x7f0b0009;
        public static final int cms_explore_intent_uri=0x7f0b000a;
        public static final int cms_item_id_newsstand_hero_widget=0x7f0b000b;
        public static final int cms_open_fluidity_metric=0x7f0b000c;
        public static final int cms_open_intent_uri=0x7f0b000d;
        public static final int cms_source_uri=0x7f0b000e;
        public static final int cms_source_uri_hero_widget=0x7f0b000f;
        public static final int cms_source_uri_nav_panel=0x7f0b0010;
        public static final int cms_source_uri_newsstand_hero_widget=0x7f0b0011;
        public static final int default_bookstore_error_msg=0x7f0b0012;
        public static final int default_completion_service_url=0x7f0b0013;
        public static final int default_domain=0x7f0b0014;
        public static final int default_error_msg=0x7f0b0015;
        public static final int default_external_service_path=0x7f0b0016;
        public static final int default_hash_args=0x7f0b0017;
        public static final int default_hash_args_BROWSENODE=0x7f0b0018;
        public static final int default_hash_args_BUY=0x7f0b0019;
        public static final int default_hash_args_DETAIL=0x7f0b001a;
        public static final int default_hash_args_FEATUREDOC=0x7f0b001b;
        public static final int default_hash_args_SEARCH=0x7f0b001c;
        public static final int default_newsstand_store_error_msg=0x7f0b001d;
        public static final int default_path=0x7f0b001e;
        public static final int default_query_args=0x7f0b001f;
        public static final int default_query_args_BOOKSTORE=0x7f0b0020;
        public static final int default_query_args_BROWSENODE=0x7f0b0021;
        public static final int default_query_args_DETAIL=0x7f0b0022;
        public static final int default_query_args_FEATUREDOC=0x7f0b0023;
        public static final int default_query_args_NEWSSTAND=0x7f0b0024;
        public static final int default_query_args_SEARCH=0x7f0b0025;
        public static final int default_query_args_system=0x7f0b0026;
        public static final int default_webview_warm_targets=0x7f0b0027;
        public static final int download_update_type_books=0x7f0b0028;
        public static final int download_update_type_periodicals=0x7f0b0029;
        public static final int left_nav_about_heading=0x7f0b002a;
        public static final int left_nav_books_heading=0x7f0b002b;
        public static final int left_nav_library_heading=0x7f0b002c;
        public static final int left_nav_news_heading=0x7f0b002d;
        public static final int left_nav_shop_heading=0x7f0b002e;
        public static final int metricsProgram=0x7f0b002f;
        public static final int nav_panel_backup_data_file=0x7f0b0030;
        public static final int newsstand_library_uri=0x7f0b0031;
        public static final int newsstand_loading=0x7f0b0032;
        public static final int newsstand_search_default_subtitle=0x7f0b0033;
        public static final int newsstand_search_default_title=0x7f0b0034;
        public static final int newsstand_storefront_default_subtitle=0x7f0b0035;
        public static final int newsstand_storefront_default_title=0x7f0b0036;
        public static final int open_debug_menu=0x7f0b0037;
        public static final int store_force_kill=0x7f0b0038;
        public static final int store_force_kill_title=0x7f0b0039;
        public static final int webview_quirks_default=0x7f0b003a;
    }
    public static final class style {
        public static final int ACOS_AlertDialog_Amazon=0x7f0c0000;
        public static final int ACOS_AlertDialog_Amazon_Light=0x7f0c0001;
        public static final int ACOS_Amazon=0x7f0c0002;
        public static final int ACOS_AmazonGridView=0x7f0c001a;
        public static final int ACOS_AmazonGridView_Default=0x7f0c001b;
        public static final int ACOS_Amazon_ActivityTransition=0x7f0c0003;
        public static final int ACOS_Amazon_ButtonBar=0x7f0c0004;
        public static final int ACOS_Amazon_ButtonBar_AlertDialog=0x7f0c0005;
        public static final int ACOS_Amazon_Preference=0x7f0c0006;
        public static final int ACOS_Amazon_PreferenceFragment=0x7f0c000e;
        public static final int ACOS_Amazon_Preference_Amazon=0x7f0c0007;
        public static final int ACOS_Amazon_Preference_Category=0x7f0c0008;
        public static final int ACOS_Amazon_Preference_CheckBoxPreference=0x7f0c0009;
        public static final int ACOS_Amazon_Preference_DialogPreference=0x7f0c000a;
        public static final int ACOS_Amazon_Preference_DialogPreference_EditTextPreference=0x7f0c000b;
        public static final int ACOS_Amazon_Preference_PreferenceScreen=0x7f0c000c;
        public static final int ACOS_Amazon_Preference_SwitchPreference=0x7f0c000d;
        public static final int ACOS_Amazon_Typeface=0x7f0c000f;
        public static final int ACOS_Amazon_Typeface_Helvetica_lt_56_italic=0x7f0c0010;
        public static final int ACOS_Amazon_Typeface_Helvetica_lt_65_medium=0x7f0c0011;
        public static final int ACOS_Amazon_Typeface_Helvetica_lt_75_bold=0x7f0c0012;
        public static final int ACOS_Amazon_Typeface_Helvetica_lt_76_bold_italic=0x7f0c0013;
        public static final int ACOS_Amazon_Typeface_Helvetica_ne_lt_45_lt=0x7f0c0014;
        public static final int ACOS_Amazon_Typeface_Helvetica_ne_lt_55_roman=0x7f0c0015;
        public static final int ACOS_Amazon_Typeface_Monospace=0x7f0c0016;
        public static final int ACOS_Amazon_Typeface_Normal=0x7f0c0017;
        public static final int ACOS_Amazon_Typeface_Sans=0x7f0c0018;
        public static final int ACOS_Amazon_Typeface_Serif=0x7f0c0019;
        public static final int ACOS_BadgeableCover=0x7f0c001c;
        public static final int ACOS_BadgeableCover_Grid=0x7f0c001d;
        public static final int ACOS_BadgeableCover_QueueBadge=0x7f0c001e;
        public static final int ACOS_DialogWindowTitle_Amazon=0x7f0c001f;
        public static final int ACOS_TextAppearance_Amazon=0x7f0c0020;
        public static final int ACOS_TextAppearance_Amazon_Button=0x7f0c0021;
        public static final int ACOS_TextAppearance_Amazon_DetailViewBodyText=0x7f0c0022;
        public static final int ACOS_TextAppearance_Amazon_DetailViewBodyText_Secondary=0x7f0c0023;
        public static final int ACOS_TextAppearance_Amazon_DetailViewBodyText_Small=0x7f0c0024;
        public static final int ACOS_TextAppearance_Amazon_DetailViewBodyText_Tertiary=0x7f0c0025;
        public static final int ACOS_TextAppearance_Amazon_DetailViewContentName=0x7f0c0026;
        public static final int ACOS_TextAppearance_Amazon_DetailViewHeader=0x7f0c0027;
        public static final int ACOS_TextAppearance_Amazon_DetailViewHeader_Secondary=0x7f0c0028;
        public static final int ACOS_TextAppearance_Amazon_EditText=0x7f0c0029;
        public static final int ACOS_TextAppearance_Amazon_HomeNavigation=0x7f0c002a;
        public static final int ACOS_TextAppearance_Amazon_Large=0x7f0c002b;
        public static final int ACOS_TextAppearance_Amazon_LibraryHeader=0x7f0c002c;
        public static final int ACOS_TextAppearance_Amazon_LibraryStoreSwitch=0x7f0c002d;
        public static final int ACOS_TextAppearance_Amazon_ListItem=0x7f0c002e;
        public static final int ACOS_TextAppearance_Amazon_ListItem_Secondary=0x7f0c002f;
        public static final int ACOS_TextAppearance_Amazon_ListItem_Small=0x7f0c0030;
        public static final int ACOS_TextAppearance_Amazon_Medium=0x7f0c0031;
        public static final int ACOS_TextAppearance_Amazon_Menu=0x7f0c0032;
        public static final int ACOS_TextAppearance_Amazon_NumberPickerInputText=0x7f0c0033;
        public static final int ACOS_TextAppearance_Amazon_PopupHeader=0x7f0c0034;
        public static final int ACOS_TextAppearance_Amazon_PopupListItem=0x7f0c0035;
        public static final int ACOS_TextAppearance_Amazon_SearchLabel=0x7f0c0036;
        public static final int ACOS_TextAppearance_Amazon_Small=0x7f0c0037;
        public static final int ACOS_TextAppearance_Amazon_StatusBar=0x7f0c0038;
        public static final int ACOS_TextAppearance_Amazon_StatusBar_Notification=0x7f0c0039;
        public static final int ACOS_TextAppearance_Amazon_StorefrontMenu=0x7f0c003a;
        public static final int ACOS_TextAppearance_Amazon_Tabs=0x7f0c003b;
        public static final int ACOS_TextAppearance_Amazon_TextOnlyButton=0x7f0c003c;
        public static final int ACOS_TextAppearance_Amazon_Toggle=0x7f0c003d;
        public static final int ACOS_Theme_Amazon=0x7f0c003e;
        public static final int ACOS_Theme_Amazon_CompactMenu=0x7f0c003f;
        public static final int ACOS_Theme_Amazon_Dialog=0x7f0c0040;
        public static final int ACOS_Theme_Amazon_Dialog_Alert=0x7f0c0041;
        public static final int ACOS_Theme_Amazon_Light=0x7f0c0042;
        public static final int ACOS_Theme_Amazon_Light_Dialog=0x7f0c0043;
        public static final int ACOS_Theme_Amazon_Light_Dialog_Alert=0x7f0c0044;
        public static final int ACOS_Theme_Amazon_ShowHeader=0x7f0c0045;
        public static final int ACOS_Widget_Amazon=0x7f0c0046;
        public static final int ACOS_Widget_Amazon_ActionBar=0x7f0c0047;
        public static final int ACOS_Widget_Amazon_ActionBar_TabBar=0x7f0c0048;
        public static final int ACOS_Widget_Amazon_ActionBar_TabText=0x7f0c0049;
        public static final int ACOS_Widget_Amazon_ActionBar_TabView=0x7f0c004a;
        public static final int ACOS_Widget_Amazon_AutoCompleteTextView=0x7f0c004b;
        public static final int ACOS_Widget_Amazon_Button=0x7f0c004c;
        public static final int ACOS_Widget_Amazon_Button_Price=0x7f0c004d;
        public static final int ACOS_Widget_Amazon_Button_Purchase=0x7f0c004e;
        public static final int ACOS_Widget_Amazon_Button_Secondary=0x7f0c004f;
        public static final int ACOS_Widget_Amazon_Button_TextOnly=0x7f0c0050;
        public static final int ACOS_Widget_Amazon_Button_Toggle=0x7f0c0051;
        public static final int ACOS_Widget_Amazon_CompoundButton_CheckBox=0x7f0c0052;
        public static final int ACOS_Widget_Amazon_CompoundButton_RadioButton=0x7f0c0053;
        public static final int ACOS_Widget_Amazon_DropDownItem=0x7f0c0054;
        public static final int ACOS_Widget_Amazon_EditText=0x7f0c0055;
        public static final int ACOS_Widget_Amazon_GridView=0x7f0c0056;
        public static final int ACOS_Widget_Amazon_ImageButton=0x7f0c0057;
        public static final int ACOS_Widget_Amazon_Light_ActionBar=0x7f0c0058;
        public static final int ACOS_Widget_Amazon_Light_Button=0x7f0c0059;
        public static final int ACOS_Widget_Amazon_Light_Button_TextOnly=0x7f0c005a;
        public static final int ACOS_Widget_Amazon_Light_DropDownItem=0x7f0c005b;
        public static final int ACOS_Widget_Amazon_Light_PopupMenu=0x7f0c005c;
        public static final int ACOS_Widget_Amazon_Light_Spinner=0x7f0c005d;
        public static final int ACOS_Widget_Amazon_Light_TextView_SpinnerItem=0x7f0c005e;
        public static final int ACOS_Widget_Amazon_ListPopupWindow=0x7f0c005f;
        public static final int ACOS_Widget_Amazon_ListView=0x7f0c0060;
        public static final int ACOS_Widget_Amazon_NumberPicker=0x7f0c0061;
        public static final int ACOS_Widget_Amazon_NumberPickerDownButton=0x7f0c0062;
        public static final int ACOS_Widget_Amazon_NumberPickerInputText=0x7f0c0063;
        public static final int ACOS_Widget_Amazon_NumberPickerUpButton=0x7f0c0064;
        public static final int ACOS_Widget_Amazon_PopupMenu=0x7f0c0065;
        public static final int ACOS_Widget_Amazon_ProgressBar=0x7f0c0066;
        public static final int ACOS_Widget_Amazon_ProgressBar_Horizontal=0x7f0c0067;
        public static final int ACOS_Widget_Amazon_ProgressBar_Large=0x7f0c0068;
        public static final int ACOS_Widget_Amazon_ProgressBar_Small=0x7f0c0069;
        public static final int ACOS_Widget_Amazon_RatingBar=0x7f0c006a;
        public static final int ACOS_Widget_Amazon_RatingBar_Indicator=0x7f0c006b;
        public static final int ACOS_Widget_Amazon_RatingBar_Small=0x7f0c006c;
        public static final int ACOS_Widget_Amazon_Seekbar=0x7f0c006d;
        public static final int ACOS_Widget_Amazon_Spinner=0x7f0c006e;
        public static final int ACOS_Widget_Amazon_Tab=0x7f0c006f;
        public static final int ACOS_Widget_Amazon_TabWidget=0x7f0c0070;
        public static final int ACOS_Widget_Amazon_TextView=0x7f0c0071;
        public static final int ACOS_Widget_Amazon_TextView_ListSeparator=0x7f0c0072;
        public static final int ACOS_Widget_Amazon_TextView_SpinnerItem=0x7f0c0073;
        public static final int ACOS_Widget_Amazon_Toggle=0x7f0c0074;
        public static final int ACOS_Widget_Amazon_Toggle_CloudDevice=0x7f0c0075;
        public static final int ACOS_Widget_Amazon_WindowTitle=0x7f0c0076;
        public static final int ACOS_Widget_Amazon_WindowTitleBackground=0x7f0c0077;
        public static final int boldText=0x7f0c0078;
        public static final int full_screen=0x7f0c0079;
    }
    public static final class xml {
        public static final int preference_headers=0x7f040000;
        public static final int prefs_dynamic_config=0x7f040001;
        public static final int prefs_restart=0x7f040002;
        public static final int prefs_webview=0x7f040003;
        public static final int searchconfig=0x7f040004;
        public static final int sub_authenticator=0x7f040005;
    }
}
