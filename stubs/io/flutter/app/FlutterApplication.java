// Stand-in for the Flutter engine (io.flutter.app.FlutterApplication): not served, written from its callers.
package io.flutter.app;

import android.app.Activity;
import android.app.Application;

/** The application of a Flutter app: it knows the Flutter activity that is in front. */
public class FlutterApplication extends Application {
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
