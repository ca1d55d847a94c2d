package com.soldatro.paiwo;

/**
 * The app's Application as a device runs it: Android never calls onTerminate on a device, while
 * Robolectric calls it after each test, where the app's System.exit would end the test JVM.
 */
public class DeviceApplication extends MainApplication {
	@Override
	public void onTerminate() {
	}
}
