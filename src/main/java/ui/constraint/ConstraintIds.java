/*
 * Holds named int constants, all assigned inline as compile-time constants; bottom, end, left,
 * right, start and top equal the ViewIds fields of the same names, while the others have no
 * counterpart there.
 */
package ui.constraint;

public final class ConstraintIds {
  public static final int bottom = 2131296343;

  public static final int end = 2131296528;

  public static final int gone = 2131296557;

  public static final int invisible = 2131296684;

  public static final int left = 2131296712;

  public static final int packed = 2131296826;

  public static final int parent = 2131296831;

  public static final int percent = 2131296836;

  public static final int right = 2131296937;

  public static final int spread = 2131297003;

  public static final int spread_inside = 2131297004;

  public static final int start = 2131297010;

  public static final int top = 2131297142;

  /**
   * wrap is 2131297225, one below ViewIds.wrap_content at 2131297226, so the two names are not
   * interchangeable.
   */
  public static final int wrap = 2131297225;
}
