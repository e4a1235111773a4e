/*
 * Holds a long table of named int ID constants, whose values rise in the same order as the names
 * are declared, with no value repeated. Fields given a value inline are compile-time constants and
 * can serve as switch case labels. Blank finals get their single assignment in the static block at
 * the end, so they are not constants, and reading one initializes this class first. Every name in
 * CompatIds, and bottom, end, left, right, start and top from ConstraintIds, recur here with
 * identical values.
 */
package ui.ids;

public final class ViewIds {
  /**
   * Blank final: it has to be assigned exactly once in the static block below, or the class does
   * not compile.
   */
  public static final int action_bar;

  public static final int action_bar_activity_content;

  public static final int action_bar_container;

  public static final int action_bar_root = 2131296284;

  public static final int action_bar_spinner = 2131296285;

  public static final int action_bar_subtitle;

  public static final int action_bar_title;

  public static final int action_container = 2131296288;

  public static final int action_context_bar;

  public static final int action_divider = 2131296290;

  public static final int action_image = 2131296291;

  public static final int action_menu_divider = 2131296292;

  public static final int action_menu_presenter;

  public static final int action_mode_bar = 2131296294;

  public static final int action_mode_bar_stub;

  public static final int action_mode_close_button;

  public static final int action_text = 2131296297;

  public static final int actions = 2131296298;

  public static final int activity_chooser_view_content;

  public static final int add = 2131296300;

  public static final int alertTitle;

  public static final int async = 2131296307;

  public static final int blocking = 2131296341;

  public static final int bottom = 2131296343;

  public static final int buttonPanel;

  public static final int checkbox = 2131296463;

  public static final int chronometer = 2131296465;

  public static final int content;

  public static final int contentPanel;

  public static final int custom;

  public static final int customPanel;

  public static final int decor_content_parent;

  public static final int default_activity_button;

  public static final int edit_query;

  public static final int end = 2131296528;

  public static final int expand_activities_button;

  public static final int expanded_menu = 2131296534;

  public static final int forever = 2131296550;

  public static final int group_divider;

  public static final int home = 2131296607;

  /**
   * icon is set in the static block here, though CompatIds.icon holds the same 2131296627 inline,
   * so only the CompatIds one can be a case label.
   */
  public static final int icon;

  public static final int icon_group = 2131296632;

  public static final int image;

  public static final int info = 2131296672;

  public static final int italic = 2131296686;

  public static final int left = 2131296712;

  public static final int line1 = 2131296718;

  public static final int line3 = 2131296719;

  public static final int listMode = 2131296738;

  public static final int list_item;

  public static final int message;

  public static final int multiply = 2131296796;

  public static final int none = 2131296804;

  public static final int normal = 2131296805;

  public static final int notification_background = 2131296807;

  public static final int notification_main_column = 2131296808;

  public static final int notification_main_column_container = 2131296809;

  public static final int parentPanel;

  public static final int progress_circular = 2131296912;

  public static final int progress_horizontal = 2131296913;

  public static final int radio = 2131296925;

  public static final int right = 2131296937;

  public static final int right_icon = 2131296939;

  public static final int right_side = 2131296942;

  public static final int screen = 2131296964;

  public static final int scrollIndicatorDown;

  public static final int scrollIndicatorUp;

  public static final int scrollView;

  public static final int search_badge = 2131296972;

  public static final int search_bar = 2131296973;

  public static final int search_button;

  public static final int search_close_btn;

  public static final int search_edit_frame;

  public static final int search_go_btn;

  public static final int search_mag_icon;

  public static final int search_plate;

  public static final int search_src_text;

  public static final int search_voice_btn;

  public static final int select_dialog_listview = 2131296983;

  public static final int shortcut;

  public static final int spacer;

  public static final int split_action_bar;

  public static final int src_atop = 2131297006;

  public static final int src_in = 2131297007;

  public static final int src_over = 2131297008;

  public static final int start = 2131297010;

  public static final int submenuarrow;

  public static final int submit_area;

  public static final int tabMode = 2131297032;

  /**
   * These three are inline here, whereas CompatIds assigns the same 2131297034 to 2131297036 in
   * its static block.
   */
  public static final int tag_transition_group = 2131297034;

  public static final int tag_unhandled_key_event_manager = 2131297035;

  public static final int tag_unhandled_key_listeners = 2131297036;

  public static final int text = 2131297038;

  public static final int text2 = 2131297039;

  public static final int textSpacerNoButtons;

  public static final int textSpacerNoTitle;

  public static final int time = 2131297108;

  /**
   * title is the reverse case: blank here and inline in CompatIds, with 2131297109 in both.
   */
  public static final int title;

  public static final int titleDividerNoCustom;

  public static final int title_template;

  public static final int top = 2131297142;

  public static final int topPanel;

  public static final int uniform = 2131297193;

  public static final int up = 2131297196;

  /**
   * wrap_content is 2131297226, distinct from ConstraintIds.wrap at 2131297225.
   */
  public static final int wrap_content = 2131297226;

  static {
    // Assigns each blank final declared above exactly once. A field declared blank above needs its
    // line here, and a field given an inline value has to lose its line here, because a final
    // cannot be assigned twice.
    action_bar = 2131296281;
    action_bar_activity_content = 2131296282;
    action_bar_container = 2131296283;
    action_bar_subtitle = 2131296286;
    action_bar_title = 2131296287;
    action_context_bar = 2131296289;
    action_menu_presenter = 2131296293;
    action_mode_bar_stub = 2131296295;
    action_mode_close_button = 2131296296;
    activity_chooser_view_content = 2131296299;
    alertTitle = 2131296303;
    buttonPanel = 2131296413;
    content = 2131296486;
    contentPanel = 2131296487;
    custom = 2131296490;
    customPanel = 2131296491;
    decor_content_parent = 2131296495;
    default_activity_button = 2131296497;
    edit_query = 2131296521;
    expand_activities_button = 2131296533;
    group_divider = 2131296590;
    // icon and title are the only names shared with CompatIds that are set in this block; their
    // values have to stay equal to the CompatIds ones.
    icon = 2131296627;
    image = 2131296642;
    list_item = 2131296739;
    message = 2131296782;
    parentPanel = 2131296832;
    scrollIndicatorDown = 2131296966;
    scrollIndicatorUp = 2131296967;
    scrollView = 2131296968;
    search_button = 2131296974;
    search_close_btn = 2131296975;
    search_edit_frame = 2131296976;
    search_go_btn = 2131296977;
    search_mag_icon = 2131296978;
    search_plate = 2131296979;
    search_src_text = 2131296980;
    search_voice_btn = 2131296981;
    shortcut = 2131296985;
    spacer = 2131296999;
    split_action_bar = 2131297002;
    submenuarrow = 2131297018;
    submit_area = 2131297019;
    textSpacerNoButtons = 2131297040;
    textSpacerNoTitle = 2131297041;
    title = 2131297109;
    titleDividerNoCustom = 2131297110;
    title_template = 2131297134;
    topPanel = 2131297144;
  }
}
