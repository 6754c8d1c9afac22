/*
 * Test-only shim: Robolectric 4.18.1's wallpaper shadow names this SDK 36 type, which the SDK 35
 * framework it runs here lacks, so WallpaperManager can't load without it. Nothing uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
