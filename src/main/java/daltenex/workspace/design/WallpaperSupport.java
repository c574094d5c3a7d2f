/*
 * Checks through the package manager, reached via the application instance, whether any activity
 * handles each of two wallpaper-related intents. It can also start the system wallpaper picker.
 * Both checks count only activities matching the default category, as a plain startActivity would.
 */
package daltenex.workspace.design;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the device offers for setting a wallpaper besides WallpaperManager.
 */
public final class WallpaperSupport {
	/**
	 * @return True when an app on this device takes an image through ACTION_ATTACH_DATA, so the
	 * photo is better handed to the "set as" chooser than written directly.
	 */
	public static boolean prefersChooser() {
		return handled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	/**
	 * @return True when a wallpaper picker is there to fall back on.
	 */
	public static boolean hasWallpaperPicker() {
		return handled(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	public static void openWallpaperPicker(Activity activity) {
		// With no handler installed, startActivity throws ActivityNotFoundException, which
		// hasWallpaperPicker lets a caller avoid.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static boolean handled(Intent intent) {
		return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
