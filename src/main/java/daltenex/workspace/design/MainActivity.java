/*
 * Builds the launcher list from two parallel arrays: the titles, resolved to strings in onCreate,
 * and the gallery activity classes, indexed by the tapped row. The other overrides answer the base
 * activity's questions. They give the layout to inflate, no parent for Up, a toolbar, a non-detail
 * screen, and the names used for analytics.
 */
package daltenex.workspace.design;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the galleries and opens the one tapped.
 */
public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {
	/**
	 * Kept in the same order as TITLES, since one row position indexes both arrays.
	 */
	private static final Class<?>[] GALLERIES = {Gallery112823.class, Gallery112824.class,
			Gallery112825.class, Gallery112826.class, Gallery112827.class, Gallery112828.class};
	private static final int[] TITLES = {R.string.Gallery112823_activity_title,
			R.string.Gallery112824_activity_title, R.string.Gallery112825_activity_title,
			R.string.Gallery112826_activity_title, R.string.Gallery112827_activity_title,
			R.string.Gallery112828_activity_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved up front because the adapter takes plain strings.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds exactly the TITLES entries in order, so the row position is also the
		// right GALLERIES index.
		ActivityLauncher.launch(this, new Intent(this, GALLERIES[position]));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		// This empty array and isParentReachable returning false leave the launcher with nothing
		// above it.
		return new String[0];
	}

	@Override
	protected boolean isParentReachable() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
}
