/*
 * Base for the app's screens. onCreate applies the detail style when a subclass asks for it, has
 * the subclass set its layout, then installs the toolbar from R.id.toolbar, showing Up when
 * isParentReachable holds. Subclasses answer the abstract questions that drive these steps. Up
 * starts the first parent class through ActivityLauncher, so an interstitial ad may show before
 * the parent opens.
 */
package daltenex.workspace.design;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The base of every screen: its layout, its toolbar, and Up to the screen that
 * getParentClassNamesArray() names.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	/**
	 * Tells whether a screen has a parent to go up to in the given navigation style.
	 */
	public static class ParentNavigator {
		public boolean canNavigateUp(AndromoActivity activity, String style) {
			// A screen in "material" style with parents {"a.B"} can go up; any other style, or an
			// empty array, cannot.
			return "material".equals(style) && activity.getParentClassNamesArray().length > 0;
		}
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/**
	 * @return Names of the parent activity classes, the first of which Up opens.
	 */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean getHandleCustomWindowColor();

	/**
	 * Sets the layout of this activity.
	 */
	protected abstract void setContentView();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isDetailActivity();

	/**
	 * @return The style that a detail activity applies over its theme.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Called when an ad may be loaded again, once an interstitial ad is over.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is applied before setContentView, so views inflated from the layout already
		// see it.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			// getSupportActionBar is not null here because the toolbar was just installed as the
			// action bar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	/**
	 * Up opens the parent screen, clearing the screens above it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			try {
				// The first entry must be a fully qualified class name. If it cannot be loaded
				// nothing opens, but the press still counts as handled.
				Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
				ActivityLauncher.launch(this, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} catch (ClassNotFoundException e) {
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
