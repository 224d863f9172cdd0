package com.galbemex.project.app;

import android.app.Application;

/**
 * Base application: onCreate hands over to initialize(), where a subclass sets itself up.
 */
public abstract class SyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	protected void initialize() {
	}

	protected abstract boolean openCrashHandler();

	public abstract boolean isFirstLaunch();

	public abstract void setFirstLaunch(boolean isFirstLaunch);
}
