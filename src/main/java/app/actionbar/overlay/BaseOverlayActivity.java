package app.actionbar.overlay;

import androidx.appcompat.app.AppCompatActivity;

/**
 * AppCompat activity at the top of the SDK's activity chain; MixinActivityDelegateHelper stops its
 * class walk here.
 */
public abstract class BaseOverlayActivity extends AppCompatActivity {
}
