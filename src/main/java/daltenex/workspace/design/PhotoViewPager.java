/*
 * A ViewPager that only adds a slot where the viewer screens can park one task until the scroll to
 * a page ends.
 */
package daltenex.workspace.design;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {
	/**
	 * Work waiting on the page being scrolled to. The viewers drop it once a page is selected.
	 */
	Runnable pendingTask;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
