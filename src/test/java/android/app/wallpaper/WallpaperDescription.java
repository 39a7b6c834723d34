package android.app.wallpaper;

/**
 * Host glue, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
 * a method's signature, so WallpaperManager can't be loaded on SDK 35 until the name resolves.
 */
public final class WallpaperDescription {
}
