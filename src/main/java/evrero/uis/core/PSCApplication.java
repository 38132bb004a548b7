/*
 * Application class built on MultiDexApplication; onCreate adds nothing.
 */
package evrero.uis.core;

import android.support.multidex.MultiDexApplication;

public class PSCApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
