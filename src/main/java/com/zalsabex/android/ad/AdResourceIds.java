/*
 * Holds fixed int identifiers, split into one nested class for layouts and one for views, for ad
 * code to pass where Android expects a layout or view id. Every member is a public static final
 * int, and nothing here computes, looks up or checks a value. Most are set in their declarations
 * and are compile-time constants. The ones whose names mention ads are blank finals, assigned in a
 * static initializer that runs once when their nested class is first initialized. Callers read the
 * same numbers either way, but only the declaration-initialized ones are copied into calling code
 * when it is compiled.
 */
package com.zalsabex.android.ad;

/**
 * Final and made only of nested classes, so it acts purely as a namespace; since no constructor is
 * declared, Java still gives it the implicit public one.
 */
public final class AdResourceIds {

    /**
     * Layout identifiers. No two entries in this class share a value. The values set in
     * declarations rise in declaration order, but they leave gaps, so new entries cannot be placed
     * by simply adding one to the last number.
     */
    public static final class LayoutIds {
        /**
         * This entry and every later one set in its declaration, through
         * support_simple_spinner_dropdown_item, is a compile-time constant: javac inlines its
         * value into each class that reads it, so those classes keep the old number until they are
         * recompiled after a change here.
         */
        public static final int abc_action_bar_title_item = 2131492864;
        public static final int abc_action_bar_up_container = 2131492865;
        public static final int abc_action_menu_item_layout = 2131492866;
        public static final int abc_action_menu_layout = 2131492867;
        public static final int abc_action_mode_bar = 2131492868;
        public static final int abc_action_mode_close_item_material = 2131492869;
        public static final int abc_activity_chooser_view = 2131492870;
        public static final int abc_activity_chooser_view_list_item = 2131492871;
        public static final int abc_alert_dialog_button_bar_material = 2131492872;
        public static final int abc_alert_dialog_material = 2131492873;
        public static final int abc_alert_dialog_title_material = 2131492874;
        public static final int abc_dialog_title_material = 2131492875;
        public static final int abc_expanded_menu_layout = 2131492876;
        public static final int abc_list_menu_item_checkbox = 2131492877;
        public static final int abc_list_menu_item_icon = 2131492878;
        public static final int abc_list_menu_item_layout = 2131492879;
        public static final int abc_list_menu_item_radio = 2131492880;
        public static final int abc_popup_menu_header_item_layout = 2131492881;
        public static final int abc_popup_menu_item_layout = 2131492882;
        public static final int abc_screen_content_include = 2131492883;
        public static final int abc_screen_simple = 2131492884;
        public static final int abc_screen_simple_overlay_action_mode = 2131492885;
        public static final int abc_screen_toolbar = 2131492886;
        public static final int abc_search_dropdown_item_icons_2line = 2131492887;
        public static final int abc_search_view = 2131492888;
        public static final int abc_select_dialog_material = 2131492889;
        public static final int abc_tooltip = 2131492890;
        /**
         * The notification_ entries run without gaps from 2131493062 to 2131493076. The numbers
         * between abc_tooltip's 2131492890 and this run are not declared here, except the two
         * assigned in the static block below.
         */
        public static final int notification_action = 2131493062;
        public static final int notification_action_tombstone = 2131493063;
        public static final int notification_media_action = 2131493064;
        public static final int notification_media_cancel_action = 2131493065;
        public static final int notification_template_big_media = 2131493066;
        public static final int notification_template_big_media_custom = 2131493067;
        public static final int notification_template_big_media_narrow = 2131493068;
        public static final int notification_template_big_media_narrow_custom = 2131493069;
        public static final int notification_template_custom_big = 2131493070;
        public static final int notification_template_icon_group = 2131493071;
        public static final int notification_template_lines_media = 2131493072;
        public static final int notification_template_media = 2131493073;
        public static final int notification_template_media_custom = 2131493074;
        public static final int notification_template_part_chronometer = 2131493075;
        public static final int notification_template_part_time = 2131493076;
        /**
         * The select_dialog_ entries run from 2131493084 to 2131493086. After them 2131493087 is
         * skipped before support_simple_spinner_dropdown_item's 2131493088, so this tail is not
         * one unbroken range either.
         */
        public static final int select_dialog_item_material = 2131493084;
        public static final int select_dialog_multichoice_material = 2131493085;
        public static final int select_dialog_singlechoice_material = 2131493086;
        public static final int support_simple_spinner_dropdown_item = 2131493088;

        /**
         * Declared without an initializer and assigned in the static block, so it is not a
         * constant expression. Readers fetch it from LayoutIds at run time instead of inlining it,
         * and it cannot be used as a case label in a switch, which needs a constant expression.
         */
        public static final int native_ad_unified;

        public static final int native_banner_ad_layout;

        static {
            // Each blank final must be assigned exactly once in this block, or the class fails to
            // compile. These two values, 2131493054 and 2131493055, lie between abc_tooltip's
            // 2131492890 and notification_action's 2131493062, so they clash with no entry above.
            native_ad_unified = 2131493054;
            native_banner_ad_layout = 2131493055;
        }
    }

    /**
     * View identifiers, laid out like LayoutIds: declaration-initialized constants first, then
     * blank finals for the ad views, set in a static block. All values in this class lie between
     * 2131361801 and 2131362499, and none repeats.
     */
    public static final class ViewIds {
        /**
         * From here through wrap_content the values are compile-time constants in strictly
         * ascending order. Wherever a number is missing between neighbours, for example 2131361820
         * between actions and activity_chooser_view_content, no constant in this group uses it.
         */
        public static final int action0 = 2131361801;
        public static final int action_bar = 2131361802;
        public static final int action_bar_activity_content = 2131361803;
        public static final int action_bar_container = 2131361804;
        public static final int action_bar_root = 2131361805;
        public static final int action_bar_spinner = 2131361806;
        public static final int action_bar_subtitle = 2131361807;
        public static final int action_bar_title = 2131361808;
        public static final int action_container = 2131361809;
        public static final int action_context_bar = 2131361810;
        public static final int action_divider = 2131361811;
        public static final int action_image = 2131361812;
        public static final int action_menu_divider = 2131361813;
        public static final int action_menu_presenter = 2131361814;
        public static final int action_mode_bar = 2131361815;
        public static final int action_mode_bar_stub = 2131361816;
        public static final int action_mode_close_button = 2131361817;
        public static final int action_text = 2131361818;
        public static final int actions = 2131361819;
        public static final int activity_chooser_view_content = 2131361821;
        /**
         * Between activity_chooser_view_content at 2131361821 and this 2131361829, the seven
         * numbers 2131361822 to 2131361828 belong to the ad_ fields assigned in the static block.
         * Merging the two groups therefore still gives one ascending sequence with no duplicates.
         */
        public static final int add = 2131361829;
        public static final int adjust_height = 2131361830;
        public static final int adjust_width = 2131361831;
        public static final int alertTitle = 2131361832;
        public static final int async = 2131361836;
        public static final int auto = 2131361837;
        public static final int blocking = 2131361844;
        public static final int bottom = 2131361845;
        public static final int button = 2131361856;
        public static final int buttonPanel = 2131361857;
        public static final int cancel_action = 2131361860;
        public static final int center = 2131361864;
        public static final int checkbox = 2131361870;
        public static final int chronometer = 2131361871;
        public static final int contentPanel = 2131361890;
        public static final int custom = 2131361892;
        public static final int customPanel = 2131361893;
        public static final int dark = 2131361894;
        public static final int dataBinding = 2131361895;
        public static final int decor_content_parent = 2131361899;
        public static final int default_activity_button = 2131361901;
        public static final int edit_query = 2131361918;
        public static final int end = 2131361922;
        public static final int end_padder = 2131361923;
        public static final int expand_activities_button = 2131361938;
        public static final int expanded_menu = 2131361939;
        public static final int forever = 2131361952;
        public static final int home = 2131361967;
        public static final int icon = 2131361973;
        public static final int icon_group = 2131361974;
        public static final int icon_only = 2131361975;
        public static final int image = 2131361977;
        public static final int info = 2131361978;
        public static final int italic = 2131361981;
        public static final int item_touch_helper_previous_elevation = 2131361986;
        public static final int left = 2131362032;
        public static final int light = 2131362035;
        public static final int line1 = 2131362036;
        public static final int line3 = 2131362037;
        public static final int listMode = 2131362038;
        public static final int list_item = 2131362039;
        public static final int match_parent = 2131362073;
        public static final int media_actions = 2131362094;
        public static final int message = 2131362095;
        /**
         * Between multiply at 2131362102 and none at 2131362118 lie the native_ ad view values
         * from the static block, 2131362106 and 2131362108 to 2131362111. So the numbers in that
         * range are already used even though they do not appear in this list.
         */
        public static final int multiply = 2131362102;
        public static final int none = 2131362118;
        public static final int normal = 2131362119;
        public static final int notification_background = 2131362122;
        public static final int notification_main_column = 2131362123;
        public static final int notification_main_column_container = 2131362124;
        public static final int onAttachStateChangeListener = 2131362127;
        public static final int onDateChanged = 2131362128;
        public static final int parentPanel = 2131362140;
        public static final int progress_circular = 2131362154;
        public static final int progress_horizontal = 2131362155;
        public static final int radio = 2131362159;
        public static final int right = 2131362173;
        public static final int right_icon = 2131362176;
        public static final int right_side = 2131362177;
        public static final int rl_content = 2131362180;
        public static final int screen = 2131362198;
        public static final int scrollIndicatorDown = 2131362200;
        public static final int scrollIndicatorUp = 2131362201;
        public static final int scrollView = 2131362202;
        public static final int search_badge = 2131362204;
        public static final int search_bar = 2131362205;
        public static final int search_button = 2131362206;
        public static final int search_close_btn = 2131362207;
        public static final int search_edit_frame = 2131362208;
        public static final int search_go_btn = 2131362209;
        public static final int search_mag_icon = 2131362210;
        public static final int search_plate = 2131362211;
        public static final int search_src_text = 2131362212;
        public static final int search_voice_btn = 2131362213;
        public static final int select_dialog_listview = 2131362216;
        public static final int shortcut = 2131362217;
        public static final int spacer = 2131362229;
        public static final int split_action_bar = 2131362230;
        public static final int src_atop = 2131362233;
        public static final int src_in = 2131362234;
        public static final int src_over = 2131362235;
        public static final int standard = 2131362237;
        public static final int start = 2131362243;
        public static final int status_bar_latest_event_content = 2131362246;
        public static final int submenuarrow = 2131362251;
        public static final int submit_area = 2131362252;
        public static final int tabMode = 2131362271;
        public static final int tag_transition_group = 2131362274;
        public static final int text = 2131362276;
        public static final int text2 = 2131362277;
        public static final int textSpacerNoButtons = 2131362278;
        public static final int textSpacerNoTitle = 2131362279;
        public static final int textWatcher = 2131362282;
        public static final int time = 2131362289;
        public static final int title = 2131362295;
        public static final int titleDividerNoCustom = 2131362296;
        public static final int title_template = 2131362297;
        public static final int toolbar = 2131362301;
        public static final int top = 2131362302;
        public static final int topPanel = 2131362306;
        /**
         * The jump from topPanel's 2131362306 to this 2131362453 is the widest gap in the list.
         * Every number in it is unused by this class.
         */
        public static final int uniform = 2131362453;
        public static final int up = 2131362455;
        public static final int wide = 2131362496;
        public static final int wrap_content = 2131362499;

        /**
         * These twelve fields, like native_ad_unified in LayoutIds, are blank finals. Their values
         * come from the static block, so they are read at run time rather than inlined, and they
         * cannot serve as switch case labels.
         */
        public static final int ad_advertiser;
        public static final int ad_app_icon;
        public static final int ad_body;
        public static final int ad_call_to_action;
        public static final int ad_choices_container;
        public static final int ad_headline;
        public static final int ad_media;
        public static final int native_ad_call_to_action;
        public static final int native_ad_social_context;
        public static final int native_ad_sponsored_label;
        public static final int native_ad_title;
        public static final int native_icon_view;

        static {
            // The ad_ values run 2131361822 to 2131361828 without a gap. The native_ values are
            // 2131362106 and then 2131362108 to 2131362111, skipping 2131362107, which is not used
            // anywhere in this class.
            ad_advertiser = 2131361822;
            ad_app_icon = 2131361823;
            ad_body = 2131361824;
            ad_call_to_action = 2131361825;
            ad_choices_container = 2131361826;
            ad_headline = 2131361827;
            ad_media = 2131361828;
            native_ad_call_to_action = 2131362106;
            native_ad_social_context = 2131362108;
            native_ad_sponsored_label = 2131362109;
            native_ad_title = 2131362110;
            native_icon_view = 2131362111;
        }
    }
}
