package android.app.wallpaper;

/**
 * Stand-in for an SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures. SDK 35's android-all lacks it, so without this class no WallpaperManager
 * can be used under Robolectric on SDK 35. Nothing here calls it.
 */
public final class WallpaperDescription {
}
