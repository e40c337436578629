// Stand-in for the Flutter engine (io.flutter.embedding.android.FlutterActivity): not served, written from its callers.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.FlutterEngine;

/** The activity that hosts a Flutter engine; the Dart UI is not drawn. */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /** Adds the plugins to the engine. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof FlutterApplication) {
            ((FlutterApplication) getApplication()).setCurrentActivity(this);
        }
    }

    @Override
    protected void onPause() {
        if (getApplication() instanceof FlutterApplication && ((FlutterApplication) getApplication()).getCurrentActivity() == this) {
            ((FlutterApplication) getApplication()).setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
