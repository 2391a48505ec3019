/*
 * Table of int layout identifiers, most given as fixed hexadecimal literals and a few copied from
 * the generated R.layout class. The only work done at run time is class initialization. During it,
 * the two fields without initializers are assigned in the static block, and the R-based fields
 * copy their R.layout values.
 */
package unnamed;

import com.belroria.blue.R;

public final class LayoutIds {
    /**
     * Literal values are compile-time constants, so Java copies them into each class that reads
     * them. Changing one here therefore needs those callers recompiled too. Nothing in this class
     * ties a value to the layout its name refers to.
     */
    public static final int abc_action_bar_title_item = 0x7f0b0000;
    public static final int abc_action_bar_up_container = 0x7f0b0001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f0b0002;
    public static final int abc_action_menu_item_layout = 0x7f0b0003;
    public static final int abc_action_menu_layout = 0x7f0b0004;
    public static final int abc_action_mode_bar = 0x7f0b0005;
    public static final int abc_action_mode_close_item_material = 0x7f0b0006;
    public static final int abc_activity_chooser_view = 0x7f0b0007;
    public static final int abc_activity_chooser_view_list_item = 0x7f0b0008;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0b0009;
    public static final int abc_alert_dialog_material = 0x7f0b000a;
    public static final int abc_alert_dialog_title_material = 0x7f0b000b;
    public static final int abc_dialog_title_material = 0x7f0b000c;
    public static final int abc_expanded_menu_layout = 0x7f0b000d;
    public static final int abc_list_menu_item_checkbox = 0x7f0b000e;
    public static final int abc_list_menu_item_icon = 0x7f0b000f;
    public static final int abc_list_menu_item_layout = 0x7f0b0010;
    public static final int abc_list_menu_item_radio = 0x7f0b0011;
    public static final int abc_popup_menu_header_item_layout = 0x7f0b0012;
    public static final int abc_popup_menu_item_layout = 0x7f0b0013;
    public static final int abc_screen_content_include = 0x7f0b0014;
    public static final int abc_screen_simple = 0x7f0b0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
    public static final int abc_screen_toolbar = 0x7f0b0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
    public static final int abc_search_view = 0x7f0b0019;
    public static final int abc_select_dialog_material = 0x7f0b001a;
    /**
     * This and the next field are blank finals, which Java requires to be assigned exactly once;
     * the static block does that. Because they are not constant expressions, callers read them at
     * run time instead of inlining them, and they cannot be used as switch case labels.
     */
    public static final int account_info_fragment;
    public static final int account_info_row;
    public static final int account_info_webview_fragment = 0x7f0b0020;
    public static final int design_bottom_navigation_item = 0x7f0b00aa;
    public static final int design_bottom_sheet_dialog = 0x7f0b00ab;
    public static final int design_layout_snackbar = 0x7f0b00ac;
    public static final int design_layout_snackbar_include = 0x7f0b00ad;
    public static final int design_layout_tab_icon = 0x7f0b00ae;
    public static final int design_layout_tab_text = 0x7f0b00af;
    public static final int design_menu_item_action_area = 0x7f0b00b0;
    public static final int design_navigation_item = 0x7f0b00b1;
    public static final int design_navigation_item_header = 0x7f0b00b2;
    public static final int design_navigation_item_separator = 0x7f0b00b3;
    public static final int design_navigation_item_subheader = 0x7f0b00b4;
    public static final int design_navigation_menu = 0x7f0b00b5;
    public static final int design_navigation_menu_item = 0x7f0b00b6;
    public static final int design_text_input_password_icon = 0x7f0b00b7;
    public static final int dialog_avatar_preview = 0x7f0b00ba;
    public static final int fr_image_grid = 0x7f0b00db;
    public static final int fr_image_pager = 0x7f0b00dc;
    public static final int item_grid_image = 0x7f0b010a;
    public static final int item_pager_image = 0x7f0b010b;
    public static final int main_activity_images = 0x7f0b0119;
    public static final int notification_action = 0x7f0b0140;
    public static final int notification_action_tombstone = 0x7f0b0141;
    public static final int notification_media_action = 0x7f0b0143;
    public static final int notification_media_cancel_action = 0x7f0b0144;
    public static final int notification_template_big_media = 0x7f0b0146;
    public static final int notification_template_big_media_custom = 0x7f0b0147;
    public static final int notification_template_big_media_narrow = 0x7f0b0148;
    public static final int notification_template_big_media_narrow_custom = 0x7f0b0149;
    public static final int notification_template_custom_big = 0x7f0b014a;
    public static final int notification_template_icon_group = 0x7f0b014b;
    public static final int notification_template_lines_media = 0x7f0b014c;
    public static final int notification_template_media = 0x7f0b014d;
    public static final int notification_template_media_custom = 0x7f0b014e;
    public static final int notification_template_part_chronometer = 0x7f0b014f;
    public static final int notification_template_part_time = 0x7f0b0150;
    public static final int profile_image_cropper_activity = 0x7f0b0171;
    public static final int select_dialog_item_material = 0x7f0b0196;
    public static final int select_dialog_multichoice_material = 0x7f0b0197;
    public static final int select_dialog_singlechoice_material = 0x7f0b0198;
    public static final int support_simple_spinner_dropdown_item = 0x7f0b01a6;
    public static final int tooltip = 0x7f0b01c3;
    public static final int web_view_fragment = 0x7f0b01cb;
    /**
     * These three copy R.layout instead of using literals, so they follow the generated resource
     * ids on each build without hand upkeep.
     */
    public static final int activity_activity_sms_verification = R.layout.activity_activity_sms_verification;
    public static final int fragment_sms_verification_success = R.layout.fragment_sms_verification_success;
    public static final int fragment_sms_verification_verify_code = R.layout.fragment_sms_verification_verify_code;
    
    static {
        // Each blank final must be assigned exactly once on this path, so a missing or repeated
        // assignment here is a compile error.
        account_info_fragment = 0x7f0b001e;
        account_info_row = 0x7f0b001f;
    }
}
