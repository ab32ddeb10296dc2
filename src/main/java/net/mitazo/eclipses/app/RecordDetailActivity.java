package net.mitazo.eclipses.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.mitazo.eclipses.util.PreferencesUtil;

/**
 * Shows one record on a phone: RecordDetailFragment with the ARG_ITEM_ID of the intent.
 */
public class RecordDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment's interstitial check reads the preferences.
		PreferencesUtil.init(this);
		// After a restart the fragment manager puts the shown fragment back by itself.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(RecordDetailFragment.ARG_ITEM_ID, getIntent().getStringExtra(RecordDetailFragment.ARG_ITEM_ID));
			RecordDetailFragment fragment = new RecordDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
