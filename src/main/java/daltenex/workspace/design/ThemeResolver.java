/*
 * Looks up an activity's theme resource through the package manager.
 */
package daltenex.workspace.design;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class ThemeResolver {
	/**
	 * @return The theme that the manifest gives the activity, else the application's theme.
	 */
	public static int getThemeId(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			// Reached when the package manager cannot find the activity's component.
			return activity.getApplicationInfo().theme;
		}
	}
}
