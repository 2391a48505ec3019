/*
 * Gathers int view ids as static fields of one final class, which other code reads by name;
 * nothing here runs any logic. The fields are of three kinds: those given literal values where
 * they are declared, those declared blank and assigned once in the static initializer, and those
 * copied from R.id. Literal-valued fields are compile-time constants. The blank ones are not, and
 * the R.id copies are only if the matching R.id fields are themselves constant. That difference
 * decides whether a value is inlined into the code that reads it or looked up from this class at
 * run time.
 */
package unnamed;

import com.belroria.blue.R;

/**
 * View ids used by the application.
 */
public final class ViewIds {
    /**
     * Literal initializers make these compile-time constants. Their values are copied into each
     * class that reads them when that class is compiled, so a changed value here reaches other
     * classes only after they are recompiled. Reading one of them does not trigger initialization
     * of this class.
     */
    public static final int ALT = 2131296256;
    public static final int CTRL = 2131296258;
    public static final int FUNCTION = 2131296261;
    public static final int META = 2131296264;
    public static final int SHIFT = 2131296266;
    public static final int SYM = 2131296267;
    /**
     * Like the fields above, these can be used as switch case labels, because each is a constant
     * expression.
     */
    public static final int action0 = 2131296331;
    public static final int action_bar = 2131296332;
    public static final int action_bar_activity_content = 2131296333;
    public static final int action_bar_container = 2131296337;
    public static final int action_bar_root = 2131296343;
    public static final int action_bar_spinner = 2131296348;
    public static final int action_bar_subtitle = 2131296349;
    public static final int action_bar_title = 2131296352;
    public static final int action_container = 2131296356;
    public static final int action_context_bar = 2131296357;
    public static final int action_divider = 2131296358;
    public static final int action_image = 2131296359;
    public static final int action_menu_divider = 2131296360;
    public static final int action_menu_presenter = 2131296361;
    public static final int action_mode_bar = 2131296362;
    public static final int action_mode_bar_stub = 2131296363;
    public static final int action_mode_close_button = 2131296364;
    public static final int action_text = 2131296367;
    public static final int actions = 2131296375;
    public static final int activity_chooser_view_content = 2131296380;
    public static final int add = 2131296383;
    public static final int alertTitle = 2131296402;
    public static final int always = 2131296404;
    public static final int async = 2131296421;
    public static final int auto = 2131296440;
    public static final int barrier = 2131296451;
    public static final int beginning = 2131296457;
    public static final int blocking = 2131296460;
    public static final int bottom = 2131296470;
    public static final int buttonPanel = 2131296506;
    public static final int cancel_action = 2131296523;
    public static final int center = 2131296529;
    public static final int chains = 2131296532;
    public static final int checkbox = 2131296540;
    public static final int chronometer = 2131296549;
    public static final int collapseActionView = 2131296581;
    public static final int container = 2131296690;
    public static final int contentPanel = 2131296694;
    public static final int coordinator = 2131296709;
    public static final int custom = 2131296716;
    public static final int customPanel = 2131296717;
    public static final int decor_content_parent = 2131296737;
    public static final int default_activity_button = 2131296738;
    public static final int design_bottom_sheet = 2131296746;
    public static final int design_menu_item_action_area = 2131296747;
    public static final int design_menu_item_action_area_stub = 2131296748;
    public static final int design_menu_item_text = 2131296749;
    public static final int design_navigation_view = 2131296750;
    public static final int dimensions = 2131296781;
    public static final int direct = 2131296782;
    public static final int disableHome = 2131296783;
    public static final int edit_query = 2131296809;
    public static final int end = 2131296821;
    public static final int end_padder = 2131296822;
    public static final int expand_activities_button = 2131296835;
    public static final int expanded_menu = 2131296839;
    public static final int fill = 2131296857;
    public static final int fixed = 2131296862;
    public static final int forever = 2131296911;
    public static final int ghost_view = 2131296942;
    public static final int gone = 2131296945;
    public static final int home = 2131297016;
    public static final int homeAsUp = 2131297017;
    public static final int icon = 2131297039;
    public static final int icon_group = 2131297042;
    /**
     * Blank finals: these five are declared without a value and get exactly one in the static
     * block below, as Java requires before class initialization ends. They are not constant
     * expressions, so they cannot be case labels, and readers fetch them from this class at run
     * time.
     */
    public static final int idi_bottom_text;
    public static final int idi_mid_text;
    public static final int idi_ok;
    public static final int idi_photo;
    public static final int idi_top_text;
    /**
     * Literal-valued fields resume here, so the constant rules noted above apply again.
     */
    public static final int ifRoom = 2131297058;
    public static final int image = 2131297059;
    public static final int info = 2131297093;
    public static final int invisible = 2131297100;
    public static final int italic = 2131297101;
    public static final int item_touch_helper_previous_elevation = 2131297111;
    public static final int largeLabel = 2131297127;
    public static final int left = 2131297165;
    public static final int line1 = 2131297168;
    public static final int line3 = 2131297169;
    public static final int listMode = 2131297182;
    public static final int list_item = 2131297185;
    public static final int lottie_layer_name = 2131297208;
    public static final int masked = 2131297246;
    public static final int media_actions = 2131297247;
    public static final int message = 2131297295;
    public static final int middle = 2131297344;
    public static final int mini = 2131297345;
    public static final int multiply = 2131297365;
    public static final int navigation_header_container = 2131297371;
    public static final int never = 2131297372;
    public static final int none = 2131297388;
    public static final int normal = 2131297389;
    public static final int notification_background = 2131297398;
    public static final int notification_main_column = 2131297403;
    public static final int notification_main_column_container = 2131297404;
    public static final int packed = 2131297499;
    public static final int parallax = 2131297504;
    public static final int parent = 2131297505;
    public static final int parentPanel = 2131297506;
    public static final int parent_matrix = 2131297508;
    /**
     * pd_card is the only field in this group with a literal value; the other five pd_ fields are
     * blank finals assigned in the static block.
     */
    public static final int pd_cancel;
    /**
     * Being a literal, pd_card is inlined at its uses, while its neighbours are read at run time.
     */
    public static final int pd_card = 2131297518;
    public static final int pd_error;
    public static final int pd_progress;
    public static final int pd_retry;
    public static final int pd_top;
    public static final int percent = 2131297530;
    public static final int pin = 2131297545;
    public static final int progress_circular = 2131297579;
    public static final int progress_horizontal = 2131297580;
    public static final int radio = 2131297597;
    public static final int right = 2131297643;
    public static final int right_icon = 2131297644;
    public static final int right_side = 2131297645;
    public static final int save_image_matrix = 2131297670;
    public static final int save_non_transition_alpha = 2131297671;
    public static final int save_scale_type = 2131297672;
    public static final int screen = 2131297673;
    public static final int scrollIndicatorDown = 2131297675;
    public static final int scrollIndicatorUp = 2131297676;
    public static final int scrollView = 2131297677;
    public static final int scrollable = 2131297678;
    public static final int search_badge = 2131297680;
    public static final int search_bar = 2131297681;
    public static final int search_button = 2131297682;
    public static final int search_close_btn = 2131297683;
    public static final int search_edit_frame = 2131297684;
    public static final int search_go_btn = 2131297685;
    public static final int search_mag_icon = 2131297686;
    public static final int search_plate = 2131297687;
    public static final int search_src_text = 2131297689;
    public static final int search_voice_btn = 2131297694;
    public static final int select_dialog_listview = 2131297703;
    public static final int shortcut = 2131297768;
    public static final int showCustom = 2131297769;
    public static final int showHome = 2131297770;
    public static final int showTitle = 2131297771;
    public static final int smallLabel = 2131297796;
    public static final int snackbar_action = 2131297824;
    public static final int snackbar_text = 2131297825;
    public static final int spacer = 2131297831;
    public static final int split_action_bar = 2131297838;
    public static final int spread = 2131297839;
    public static final int spread_inside = 2131297840;
    public static final int src_atop = 2131297841;
    public static final int src_in = 2131297842;
    public static final int src_over = 2131297843;
    public static final int standard = 2131297844;
    public static final int start = 2131297845;
    public static final int status_bar_latest_event_content = 2131297855;
    public static final int strong = 2131297865;
    public static final int submenuarrow = 2131297871;
    public static final int submit_area = 2131297872;
    public static final int tabMode = 2131297918;
    public static final int text = 2131297943;
    public static final int text2 = 2131297945;
    public static final int textSpacerNoButtons = 2131297946;
    public static final int textSpacerNoTitle = 2131297947;
    public static final int text_input_password_toggle = 2131297949;
    public static final int textinput_counter = 2131297950;
    public static final int textinput_error = 2131297951;
    public static final int time = 2131297957;
    public static final int title = 2131297963;
    public static final int titleDividerNoCustom = 2131297966;
    public static final int title_template = 2131297971;
    public static final int top = 2131298012;
    public static final int topPanel = 2131298013;
    public static final int touch_outside = 2131298015;
    public static final int transition_current_scene = 2131298016;
    public static final int transition_layout_save = 2131298017;
    public static final int transition_position = 2131298018;
    public static final int transition_scene_layoutid_cache = 2131298019;
    public static final int transition_transform = 2131298020;
    public static final int uniform = 2131298052;
    public static final int up = 2131298062;
    public static final int useLogo = 2131298067;
    public static final int view_offset_helper = 2131298075;
    public static final int visible = 2131298079;
    public static final int weak = 2131298080;
    public static final int withText = 2131298116;
    public static final int wrap = 2131298117;
    public static final int wrap_content = 2131298118;
    /**
     * These take whatever values R.id holds. Whether they are compile-time constants, and so
     * whether they are inlined and usable as case labels, depends on how R declares them.
     */
    public static final int sms_verification_bg_iv = R.id.sms_verification_bg_iv;
    public static final int sms_verification_request_title_tv = R.id.sms_verification_request_title_tv;
    public static final int sms_verification_scroll = R.id.sms_verification_scroll;
    public static final int sms_verification_logo_iv = R.id.sms_verification_logo_iv;
    public static final int sms_verification_logo_tv = R.id.sms_verification_logo_tv;
    public static final int sms_verification_activity_top_image_iv = R.id.sms_verification_activity_top_image_iv;
    public static final int sms_verification_request_fragment = R.id.sms_verification_request_fragment;
    public static final int sms_verification_verify_fragment = R.id.sms_verification_verify_fragment;
    public static final int sms_verification_success_fragment = R.id.sms_verification_success_fragment;
    public static final int sms_verification_code_instruction_tv = R.id.sms_verification_code_instruction_tv;
    public static final int sms_verification_verify_code_et = R.id.sms_verification_verify_code_et;
    public static final int sms_verification_send_btn = R.id.sms_verification_send_btn;
    public static final int sms_verification_success_tv = R.id.sms_verification_success_tv;
    public static final int sms_verification_sent_sms_verify_tv = R.id.sms_verification_sent_sms_verify_tv;
    public static final int sms_verification_back_to_app_btn = R.id.sms_verification_back_to_app_btn;

    static {
        // Runs once, when the class is initialized, which a read of any non-constant field here
        // triggers. Each blank final must be assigned exactly once in this block.
        idi_bottom_text = 2131297053;
        idi_mid_text = 2131297054;
        idi_ok = 2131297055;
        idi_photo = 2131297056;
        idi_top_text = 2131297057;
        // The remaining pd_ fields are assigned here, after the idi_ fields, in the order written.
        pd_cancel = 2131297517;
        pd_error = 2131297519;
        pd_progress = 2131297520;
        pd_retry = 2131297521;
        pd_top = 2131297522;
    }
}
