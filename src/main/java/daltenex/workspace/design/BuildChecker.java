/*
 * Answers whether the wallpaper may be set, using the application instance from
 * AndromoApplication, so it needs that application's onCreate to have run.
 */
package daltenex.workspace.design;

import android.app.WallpaperManager;
import android.os.Build;

public final class BuildChecker {
	/**
	 * @return True where this device does not let an app set the wallpaper: wallpapers are not
	 * supported (API 23 and up) or setting them is not allowed (API 24 and up).
	 */
	public static boolean isWallpaperDisabled() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
		// The SDK checks run first and short-circuit, so each WallpaperManager method is only
		// called on versions that provide it.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported())
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
	}
}
