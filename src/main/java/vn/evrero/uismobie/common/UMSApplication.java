/*
 * Application class that only runs the PSCApplication start-up in onCreate.
 */
package vn.evrero.uismobie.common;

import evrero.uis.core.PSCApplication;

public class UMSApplication extends PSCApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
