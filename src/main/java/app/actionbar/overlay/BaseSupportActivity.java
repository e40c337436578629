package app.actionbar.overlay;

/**
 * Support activity that hosts the tool bar set as its support action bar.
 */
public abstract class BaseSupportActivity extends BaseOverlayActivity implements ToolbarHost {
}
