package net.mitazo.eclipses.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import net.mitazo.eclipses.R;
import net.mitazo.eclipses.appwidget.NextEclipseWidgetProvider;
import net.mitazo.eclipses.data.Record.SearchCondition;
import net.mitazo.eclipses.data.Record.SearchField;
import net.mitazo.eclipses.util.PreferencesUtil;
import net.mitazo.eclipses.util.TypefaceSpan;
import net.mitazo.eclipses.util.Util;

/**
 * The launcher: all eclipses and the upcoming ones in two action-bar tabs, with the object filter
 * and the search in the action bar. On a tablet (layout-sw600dp) the detail pane stands beside the
 * list; on a phone a tapped row opens RecordDetailActivity.
 */
public class RecordListActivity extends FragmentActivity
		implements BaseListFragment.Callbacks, RecordDetailFragment.Callbacks, ActionBar.TabListener {

	private boolean mTwoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the preferences and copies the bundled database on first start or after an
		// upgrade, before any list queries it.
		NextEclipseWidgetProvider.versionCheck(this);

		setContentView(R.layout.activity_record_list);
		mTwoPane = findViewById(R.id.record_detail_container) != null;

		SpannableString title = new SpannableString(getString(R.string.app_name));
		title.setSpan(new TypefaceSpan(this, Util.APP_FONT), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The first tab added is selected at once, which shows its list.
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_all).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_upcoming).setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
		BaseListFragment list = tab.getPosition() == 0 ? new RecordListFragment() : new FavoriteRecordListFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("two_pane", mTwoPane);
		list.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(R.id.record_list, list).commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		SearchView searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				shownList().filterRecordList(SearchField.OBJECT, SearchCondition.CONTAINS, newText);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The items of OverflowActionProvider's submenu save the object that every list query is then
	 * narrowed to.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != R.id.menu_all && id != R.id.menu_lunar && id != R.id.menu_solar) {
			return super.onOptionsItemSelected(item);
		}
		PreferencesUtil.instance().saveObject(id == R.id.menu_lunar ? "Lunar" : id == R.id.menu_solar ? "Solar" : "");
		shownList().loadRecordList();
		return true;
	}

	/**
	 * On a tablet the detail pane shows the record, or no record for "-1"; on a phone the detail
	 * activity opens.
	 */
	@Override
	public void onItemSelected(String id) {
		if (mTwoPane) {
			// The list's view exists by now: the first selection comes from its first load.
			shownList().setActivateOnItemClick(true);
			Bundle arguments = new Bundle();
			arguments.putString(RecordDetailFragment.ARG_ITEM_ID, id);
			arguments.putBoolean("two_pane", true);
			RecordDetailFragment fragment = new RecordDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.record_detail_container, fragment).commit();
		}
		else {
			Intent detailIntent = new Intent(this, RecordDetailActivity.class);
			detailIntent.putExtra(RecordDetailFragment.ARG_ITEM_ID, id);
			startActivity(detailIntent);
		}
	}

	@Override
	public void onFavoriteChanged(String recNo) {
		shownList().notifyDataChanged(recNo, false, false);
	}

	private BaseListFragment shownList() {
		return (BaseListFragment)getSupportFragmentManager().findFragmentById(R.id.record_list);
	}
}
