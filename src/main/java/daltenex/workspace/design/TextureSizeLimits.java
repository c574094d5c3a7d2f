/*
 * Holds mutable static limits, shared across the process, that ImageLoadTask reads as its fallback
 * size.
 */
package daltenex.workspace.design;

/**
 * The largest bitmap a canvas can draw, as MaxTextureSizeLinearLayout reads it from the first
 * hardware canvas. Until then, 2048 pixels a side, which every device can draw.
 */
public final class TextureSizeLimits {
	public static int maxBitmapWidth = 2048;
	public static int maxBitmapHeight = 2048;
}
