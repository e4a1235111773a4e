/*
 * Holds named int ID constants. Every field here has the same name and the same value in
 * ui.ids.ViewIds, so changing a value in one class means changing it in the other to keep them
 * equal.
 */
package ui.compat;

public final class CompatIds {
  public static final int action_container = 2131296288;

  public static final int action_divider = 2131296290;

  public static final int action_image = 2131296291;

  public static final int action_text = 2131296297;

  public static final int actions = 2131296298;

  public static final int async = 2131296307;

  public static final int blocking = 2131296341;

  public static final int chronometer = 2131296465;

  public static final int forever = 2131296550;

  public static final int icon = 2131296627;

  public static final int icon_group = 2131296632;

  public static final int info = 2131296672;

  public static final int italic = 2131296686;

  public static final int line1 = 2131296718;

  public static final int line3 = 2131296719;

  public static final int normal = 2131296805;

  public static final int notification_background = 2131296807;

  public static final int notification_main_column = 2131296808;

  public static final int notification_main_column_container = 2131296809;

  public static final int right_icon = 2131296939;

  public static final int right_side = 2131296942;

  /**
   * These three are blank finals set in the static block, so they are not compile-time constants:
   * they cannot be switch case labels, and reading one initializes this class. ViewIds gives the
   * same three names inline values.
   */
  public static final int tag_transition_group;

  public static final int tag_unhandled_key_event_manager;

  public static final int tag_unhandled_key_listeners;

  public static final int text = 2131297038;

  public static final int text2 = 2131297039;

  public static final int time = 2131297108;

  /**
   * title is a compile-time constant here, while ViewIds.title, with the same 2131297109, is set
   * in a static block.
   */
  public static final int title = 2131297109;

  static {
    tag_transition_group = 2131297034;
    tag_unhandled_key_event_manager = 2131297035;
    tag_unhandled_key_listeners = 2131297036;
  }
}
