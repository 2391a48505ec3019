package unnamed;

/**
 * Integer ids keyed by layout name. Each value has to match the id the packaged resources give
 * that name, so change a value only together with the resources. The values are not contiguous, so
 * never derive one from another.
 */
public final class LayoutIds2 {
  public static final int abc_action_bar_title_item = 2131427328;
  
  public static final int abc_action_bar_up_container = 2131427329;
  
  public static final int abc_action_bar_view_list_nav_layout = 2131427330;
  
  public static final int abc_action_menu_item_layout = 2131427331;
  
  public static final int abc_action_menu_layout = 2131427332;
  
  public static final int abc_action_mode_bar = 2131427333;
  
  public static final int abc_action_mode_close_item_material = 2131427334;
  
  public static final int abc_activity_chooser_view = 2131427335;
  
  public static final int abc_activity_chooser_view_list_item = 2131427336;
  
  public static final int abc_alert_dialog_button_bar_material = 2131427337;
  
  public static final int abc_alert_dialog_material = 2131427338;
  
  public static final int abc_alert_dialog_title_material = 2131427339;
  
  public static final int abc_dialog_title_material = 2131427340;
  
  public static final int abc_expanded_menu_layout = 2131427341;
  
  public static final int abc_list_menu_item_checkbox = 2131427342;
  
  public static final int abc_list_menu_item_icon = 2131427343;
  
  public static final int abc_list_menu_item_layout = 2131427344;
  
  public static final int abc_list_menu_item_radio = 2131427345;
  
  public static final int abc_popup_menu_header_item_layout = 2131427346;
  
  public static final int abc_popup_menu_item_layout = 2131427347;
  
  public static final int abc_screen_content_include = 2131427348;
  
  public static final int abc_screen_simple = 2131427349;
  
  public static final int abc_screen_simple_overlay_action_mode = 2131427350;
  
  public static final int abc_screen_toolbar = 2131427351;
  
  public static final int abc_search_dropdown_item_icons_2line = 2131427352;
  
  public static final int abc_search_view = 2131427353;
  
  public static final int abc_select_dialog_material = 2131427354;
  
  /**
   * Blank final, assigned exactly once in the static block below. Unlike the other fields it is
   * not a compile-time constant. Other classes read it at run time instead of inlining it, and it
   * cannot be used as a switch case label.
   */
  public static final int chd_dialog;
  
  /**
   * Same rule as chd_dialog: blank final set in the static block.
   */
  public static final int chd_item;
  
  public static final int design_bottom_navigation_item = 2131427498;
  
  public static final int design_bottom_sheet_dialog = 2131427499;
  
  public static final int design_layout_snackbar = 2131427500;
  
  public static final int design_layout_snackbar_include = 2131427501;
  
  public static final int design_layout_tab_icon = 2131427502;
  
  public static final int design_layout_tab_text = 2131427503;
  
  public static final int design_menu_item_action_area = 2131427504;
  
  public static final int design_navigation_item = 2131427505;
  
  public static final int design_navigation_item_header = 2131427506;
  
  public static final int design_navigation_item_separator = 2131427507;
  
  public static final int design_navigation_item_subheader = 2131427508;
  
  public static final int design_navigation_menu = 2131427509;
  
  public static final int design_navigation_menu_item = 2131427510;
  
  public static final int design_text_input_password_icon = 2131427511;
  
  public static final int notification_action = 2131427648;
  
  public static final int notification_action_tombstone = 2131427649;
  
  public static final int notification_media_action = 2131427651;
  
  public static final int notification_media_cancel_action = 2131427652;
  
  public static final int notification_template_big_media = 2131427654;
  
  public static final int notification_template_big_media_custom = 2131427655;
  
  public static final int notification_template_big_media_narrow = 2131427656;
  
  public static final int notification_template_big_media_narrow_custom = 2131427657;
  
  public static final int notification_template_custom_big = 2131427658;
  
  public static final int notification_template_icon_group = 2131427659;
  
  public static final int notification_template_lines_media = 2131427660;
  
  public static final int notification_template_media = 2131427661;
  
  public static final int notification_template_media_custom = 2131427662;
  
  public static final int notification_template_part_chronometer = 2131427663;
  
  public static final int notification_template_part_time = 2131427664;
  
  public static final int select_dialog_item_material = 2131427734;
  
  public static final int select_dialog_multichoice_material = 2131427735;
  
  public static final int select_dialog_singlechoice_material = 2131427736;
  
  public static final int support_simple_spinner_dropdown_item = 2131427750;
  
  public static final int tooltip = 2131427779;
  
  static {
    // Both assignments must stay here. A blank static final left unassigned, or assigned twice,
    // does not compile.
    chd_dialog = 2131427443;
    chd_item = 2131427444;
  }
}
