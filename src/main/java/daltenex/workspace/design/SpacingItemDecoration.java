/*
 * Converts a dp spacing to pixels once, then gives every item the same inset on all four sides.
 */
package daltenex.workspace.design;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the given spacing, in dp, around each item of a list or grid.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public SpacingItemDecoration(Context context, float dp) {
		// At density 2.0, 4 dp becomes 8 pixels. The cast drops any fraction, so 1.5 dp at density
		// 1.5 gives 2.
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Neighbouring items each add their own inset, so the gap between two items is twice the
		// spacing.
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
