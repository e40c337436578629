/*
 * Holds three fixed integer resource IDs, one for each named view tag, as static constants.
 */
package androidx.fragment;

public final class R$id {
  public static final int fragment_container_view_tag = 2131231054;
  
  public static final int special_effects_controller_view_tag = 2131231399;
  
  public static final int visible_removing_fragment_view_tag = 2131231523;
  
  /**
   * The private constructor means the class is never instantiated.
   */
  private R$id() {}
}
