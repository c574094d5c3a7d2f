/*
 * Keeps a static reference to the running application, set in onCreate; getInstance returns null
 * until that has run.
 */
package daltenex.workspace.design;

import android.app.Application;

/**
 * The application, reachable from code that has no context of its own.
 */
public class AndromoApplication extends Application {
	private static AndromoApplication instance;

	public static AndromoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
