/*
 * Groups named int constants in one final class that has no behaviour. Each constant is a public
 * static final int set from a literal. The values rise strictly in the order listed, and the names
 * are listed in ASCII order.
 */
package app.res;

/**
 * No constructor is declared, so the compiler supplies a public no-argument one. Instances hold
 * nothing, because every member is static.
 */
public final class ResourceIds {
    /**
     * These are compile-time constants. Code that reads them gets the value copied in when it is
     * compiled, so a changed value here reaches other classes only after they are recompiled too.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * The numbering has gaps, for example between the previous constant and this one. Nothing in
     * this class depends on the values being consecutive.
     */
    public static final int appbar_scrolling_view_behavior = 2131820574;
    public static final int bottom_sheet_behavior = 2131820587;
    public static final int bottomsheet_action_expand_halfway = 2131820588;
    public static final int cancel = 2131820589;
    public static final int character_counter_content_description = 2131820590;
    public static final int character_counter_overflowed_content_description = 2131820591;
    public static final int character_counter_pattern = 2131820592;
    public static final int chip_text = 2131820594;
    public static final int clear_text_end_icon_content_description = 2131820597;
    public static final int decompresing = 2131820608;
    public static final int download_waiting = 2131820616;
    public static final int downloading = 2131820617;
    public static final int error_icon_content_description = 2131820628;
    public static final int exposed_dropdown_menu_content_description = 2131820633;
    public static final int fab_transformation_scrim_behavior = 2131820634;
    public static final int fab_transformation_sheet_behavior = 2131820635;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820650;
    public static final int icon_content_description = 2131820652;
    public static final int installing = 2131820654;
    public static final int item_view_role_description = 2131820657;
    public static final int material_clock_display_divider = 2131820671;
    public static final int material_clock_toggle_content_description = 2131820672;
    public static final int material_hour_selection = 2131820673;
    public static final int material_hour_suffix = 2131820674;
    public static final int material_minute_selection = 2131820675;
    public static final int material_minute_suffix = 2131820676;
    public static final int material_slider_range_end = 2131820677;
    public static final int material_slider_range_start = 2131820678;
    public static final int material_timepicker_am = 2131820679;
    public static final int material_timepicker_clock_mode_description = 2131820680;
    public static final int material_timepicker_hour = 2131820681;
    public static final int material_timepicker_minute = 2131820682;
    public static final int material_timepicker_pm = 2131820683;
    public static final int material_timepicker_select_time = 2131820684;
    public static final int material_timepicker_text_input_mode_description = 2131820685;
    public static final int mtrl_badge_numberless_content_description = 2131820689;
    public static final int mtrl_chip_close_icon_content_description = 2131820690;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131820691;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820692;
    public static final int mtrl_picker_a11y_next_month = 2131820693;
    public static final int mtrl_picker_a11y_prev_month = 2131820694;
    public static final int mtrl_picker_announce_current_selection = 2131820695;
    public static final int mtrl_picker_cancel = 2131820696;
    public static final int mtrl_picker_confirm = 2131820697;
    public static final int mtrl_picker_date_header_selected = 2131820698;
    public static final int mtrl_picker_date_header_title = 2131820699;
    public static final int mtrl_picker_date_header_unselected = 2131820700;
    public static final int mtrl_picker_day_of_week_column_header = 2131820701;
    public static final int mtrl_picker_invalid_format = 2131820702;
    public static final int mtrl_picker_invalid_format_example = 2131820703;
    public static final int mtrl_picker_invalid_format_use = 2131820704;
    public static final int mtrl_picker_invalid_range = 2131820705;
    public static final int mtrl_picker_navigate_to_year_description = 2131820706;
    public static final int mtrl_picker_out_of_range = 2131820707;
    public static final int mtrl_picker_range_header_only_end_selected = 2131820708;
    public static final int mtrl_picker_range_header_only_start_selected = 2131820709;
    public static final int mtrl_picker_range_header_selected = 2131820710;
    public static final int mtrl_picker_range_header_title = 2131820711;
    public static final int mtrl_picker_range_header_unselected = 2131820712;
    public static final int mtrl_picker_save = 2131820713;
    public static final int mtrl_picker_text_input_date_hint = 2131820714;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820715;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820716;
    public static final int mtrl_picker_text_input_day_abbr = 2131820717;
    public static final int mtrl_picker_text_input_month_abbr = 2131820718;
    public static final int mtrl_picker_text_input_year_abbr = 2131820719;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820720;
    public static final int mtrl_picker_toggle_to_day_selection = 2131820721;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131820722;
    public static final int mtrl_picker_toggle_to_year_selection = 2131820723;
    public static final int no_internet = 2131820732;
    public static final int no_internet_timeout = 2131820733;
    public static final int ok = 2131820735;
    public static final int password_toggle_content_description = 2131820741;
    public static final int path_password_eye = 2131820742;
    public static final int path_password_eye_mask_strike_through = 2131820743;
    public static final int path_password_eye_mask_visible = 2131820744;
    public static final int path_password_strike_through = 2131820745;
    public static final int please_wait = 2131820753;
    public static final int remove = 2131820793;
    public static final int search_menu_title = 2131820799;
    public static final int status_bar_notification_info_overflow = 2131820827;
    /**
     * Every value in the class is distinct. When adding a constant, keep it unique, or two names
     * will share one value.
     */
    public static final int uninstall = 2131820845;
}
