package app.actionbar.overlay;

/**
 * The activity whose tool bar the support-bar delegate drives; navigate-up goes back through it.
 */
public interface ToolbarHost {
    void onBackPressed();
}
