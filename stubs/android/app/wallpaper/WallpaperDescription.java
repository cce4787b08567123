/*
 * Stand-in, on the test class path only: an empty class under the name of Android 16's
 * WallpaperDescription. Robolectric 4.18.1's wallpaper shadow names it in its method signatures,
 * and the SDK 35 framework lacks it, so WallpaperManager could not start without it.
 */
package android.app.wallpaper;

/**
 * Has no members here, unlike Android's class of this name, which is Parcelable.
 */
public class WallpaperDescription {
}
