package daltenex.workspace.design;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout normally skips onDraw. This forces one draw pass so the canvas limits can
		// be read.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}

	/**
	 * This function gets the maximum texture size for a hardware-accelerated canvas via
	 * the value returned by getMaximumBitmapWidth/Height. It caches the values for later.
	 *
	 * @param canvas    Canvas.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both calls need API 14. On a software canvas or an older device the limits stay
		// unchanged, and drawing still stops after this pass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
			// Static fields shared by the whole app. The last hardware canvas drawn sets them.
			TextureSizeLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
			TextureSizeLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
		}
		// Stop drawing once the sizes have been read.
		setWillNotDraw(true);
	}
}
