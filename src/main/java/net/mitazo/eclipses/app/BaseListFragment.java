/*
 * Shows a list of records, which a subclass supplies through getDataSource, in a ListView. Above
 * the records sits a header row with the record count, and the fragment also manages an
 * empty-state label and banner and interstitial ads. The adapter wraps m_RecordList directly.
 * loadRecordList and filterRecordList refill that list in place, and then updateRecordCount
 * refreshes the adapter, the header text and view visibility. Row clicks are passed to the host
 * activity's Callbacks as record numbers. In two-pane mode every reload also selects the first
 * record, or "-1" when the list is empty. onViewCreated must have set lv, tv and empty before
 * onStart triggers the first load.
 */
package net.mitazo.eclipses.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import net.mitazo.eclipses.R;
import net.mitazo.eclipses.data.Record;
import net.mitazo.eclipses.data.Record.SearchCondition;
import net.mitazo.eclipses.data.Record.SearchField;
import net.mitazo.eclipses.data.RecordsDB;
import net.mitazo.eclipses.util.DateUtil;
import net.mitazo.eclipses.util.Util;

/**
 * A list fragment representing a list of records. This fragment
 * also supports tablet devices by allowing list items to be given an 'activated'
 * state upon selection. This helps indicate which item is currently being viewed
 * in a {@link RecordDetailFragment}.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public abstract class BaseListFragment extends ListFragment {

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/**
	 * Holds the same list object as m_RecordList, so changes to either one are shown after
	 * notifyDataSetChanged.
	 */
	private RecordAdapter mListAdapter; 
	/**
	 * Refilled in place with clear and add rather than reassigned, because the adapter keeps this
	 * exact reference.
	 */
	private ArrayList<Record>m_RecordList = new ArrayList<Record>();
	/**
	 * Assigned in onCreateView, and subclasses read it in getDataSource, so data can only be
	 * loaded after the view has been created.
	 */
	protected RecordsDB db;
	/**
	 * Used by RecordAdapter.getView to inflate rows, so rows can only be built after onCreateView
	 * has run.
	 */
	private LayoutInflater li;
	/**
	 * Header row that shows the record count followed by the plural form of R.plurals.records.
	 */
	private TextView tv;
	private ListView lv;
	private TextView empty;
	
	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * When true, reloads and removals push a selection through mCallbacks and the banner container
	 * is hidden.
	 */
	protected boolean mTwoPane;
	private AdView mAdView;
	/**
	 * Static, so it holds whichever instance's interstitial was requested last.
	 */
	public static InterstitialAd interstitial;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the base context rather than the activity, and the adapter shares m_RecordList
		// rather than a copy.
		mListAdapter = new RecordAdapter(getActivity().getBaseContext(), R.layout.simple_list_item_2, m_RecordList);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			                 ViewGroup container,
			                 Bundle savedInstanceState) {
		db = RecordsDB.getInstance(getActivity());
		li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
        View rootView = inflater.inflate(R.layout.list_content, container, false);
        
        Util.applyFont(getActivity(), rootView);
        
        return rootView; 
     }

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {	
		super.onViewCreated(view, savedInstanceState);
		
		registerForContextMenu(getListView());
		
		// The adapter is cleared before the header is added, because ListView on older platforms
		// throws if a header view is added once an adapter is set.
		setListAdapter(null);
		
		lv = getListView();
		tv = new TextView(getActivity());
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Util.getApplicationFont(getActivity()));
		tv.setTextColor(getResources().getColor(R.color.title_color));
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		tv.setPadding(0, 0, padding, 0);		
		// The header occupies list position 0, so list position p maps to record index p - 1
		// everywhere in this class.
		lv.addHeaderView(tv);
		setListAdapter(mListAdapter);
		
	    // Found through the activity rather than this fragment's view, so the host layout must
	    // supply android.R.id.empty.
	    empty = (TextView)getActivity().findViewById(android.R.id.empty);
	    
	    // getArguments() must not be null, since it is dereferenced without a check; a missing key
	    // counts as single-pane.
	    mTwoPane = getArguments().containsKey("two_pane") 
	    		   && getArguments().getBoolean("two_pane");

	    // Looked up in both modes because the two-pane branch still hides it, so the activity
	    // layout must contain R.id.adContainer.
	    final LinearLayout adContainer = (LinearLayout)getActivity().findViewById(R.id.adContainer);
	    if (!mTwoPane) {
		    // Look up the AdView as a resource and load a request.
	    	mAdView = (AdView)getActivity().findViewById(R.id.adView);
		    // Built once and reused below for the interstitial request.
		    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		    mAdView.loadAd(adRequest);
		    mAdView.setAdListener(new AdListener() {
		    	@Override
		    	public void onAdFailedToLoad(int errorCode) {
		    		// Hides the whole container so that a failed load leaves no empty gap; a later
		    		// successful load shows it again.
		    		adContainer.setVisibility(View.GONE);
		    		super.onAdFailedToLoad(errorCode);
		    	}
		    	
		    	@Override
		    	public void onAdLoaded() {
		    		adContainer.setVisibility(View.VISIBLE);
		    		super.onAdLoaded();
		    	}
		    });
		    
		    // The interstitial is shown as soon as it loads, and the request time is then recorded
		    // through Util.updateLastAdRequestTime.
		    if (Util.showInterstitialAd()) {
		    	// Create the interstitial.
			    interstitial = new InterstitialAd(getActivity());
			    interstitial.setAdUnitId(getString(R.string.inters_admob_key));
			
			    // Load ad with current settings.
			    interstitial.loadAd(adRequest);
			    
			    // Set ad listener to show interstitial ad when loaded
			    interstitial.setAdListener(new AdListener() {
			        @Override
			        public void onAdLoaded() {
			            if (interstitial.isLoaded()) {
			                interstitial.show();
			            }
			        }
			    });
			    
			    // Remember when the last interstitial ad was requested
			    Util.updateLastAdRequestTime();
		    }
	    }
	    else {
	    	adContainer.setVisibility(View.GONE);
	    }
	    
		// Restores the checked row only when onSaveInstanceState stored one, which it does only
		// for a valid position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}		

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Fails at attach time, so a host without Callbacks is caught before any click could
			// reach it.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the list re-reads getDataSource each time the fragment becomes
		// visible and any active filter is dropped.
		loadRecordList();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}
		
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Resources res = getResources();
		menu.setHeaderTitle(res.getString(R.string.context_menu_title));
		
		AdapterContextMenuInfo info;
		try {
			 // If menuInfo is not adapter info, the error is logged and the menu keeps only its
			 // header title.
			 info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("onCreateContextMenu", "bad menuInfo", e);
		    return;
		}
		// Long-pressing the header at position 0 offers no share entry.
		if (info.position != 0) {
			Record record = (Record)getListAdapter().getItem(info.position-1);
			
			if (record != null) {
				// The item id is the view's id, but onContextItemSelected matches the entry by its
				// title string.
				menu.add(0, v.getId(), 0, res.getString(R.string.context_menu_share));	
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// Converts the list position to a record index by subtracting one for the header row.
		Record record = (Record)getListAdapter().getItem(info.position-1);
		
		if (record == null)
			return true;
		
		Resources res = getResources();
			
		// Matching by title means any other menu entry falls straight through to super.
		if (item.getTitle().equals(res.getString(R.string.context_menu_share))) {
			// Turns "<br>" markup into line breaks, so "A<br>B" is shared as two lines of plain
			// text.
			String body = record.getText().replaceAll("<br>", "\n");
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, res.getString(R.string.context_menu_share_with)));
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Final, so every subclass shares the same reload path: replace the contents, then refresh the
	 * count and the selection.
	 */
	public final void loadRecordList() {
		m_RecordList.clear();
		m_RecordList.addAll(getDataSource());
		updateRecordCount(false);
	}
	
	public abstract ArrayList<Record> getDataSource();
	
	public boolean showFavIcon() {
		return true;
	}
	
	/**
	 * Keeps only the records whose match accepts the field, condition and filter. For example, 10
	 * source records with 3 matches leave 3 rows and the header "3 …".
	 */
	public final void filterRecordList(SearchField searchField, SearchCondition condition, String filter) {
		m_RecordList.clear();
		for (Record record: getDataSource()) {
			if (record.match(searchField, condition, filter))
				m_RecordList.add(record);
		}
		updateRecordCount(true);
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		if (position > 0) {
			// position 1 is the first record, m_RecordList.get(0); clicks on the header at
			// position 0 are ignored.
			mCallbacks.onItemSelected(m_RecordList.get(position-1).getRecordNumber());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An invalid position is not saved, so a restore leaves the check state untouched.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Does nothing when the adapter is empty. Otherwise, if itemRemoved is set, it searches for
	 * recNo, removes it and refreshes the header and visibility. For example, with [A, B, C] and
	 * recNo B, itemIndex becomes 1 and B is removed; in two-pane mode A is then selected.
	 */
	public final void notifyDataChanged(String recNo, boolean searchFilterApplied, boolean itemRemoved) {
		if (!getListAdapter().isEmpty()) {
			Record record = mListAdapter.getItem(0);
			if (itemRemoved) {
				int itemIndex;
				for (itemIndex = 0; itemIndex < mListAdapter.getCount(); itemIndex++) {
					record = mListAdapter.getItem(itemIndex);
					if (record.getRecordNumber().equals(recNo))
						break;
				}
				// itemIndex equals getCount() when no record matched, so an unknown recNo removes
				// nothing.
				if (itemIndex < mListAdapter.getCount()) {
					// ArrayAdapter.remove edits the shared m_RecordList, so the get(0) below
					// already sees the shortened list.
					mListAdapter.remove(record);
					if (mTwoPane) {
						if (!getListAdapter().isEmpty()) {
							lv.smoothScrollToPositionFromTop(0, 0);
							mCallbacks.onItemSelected(m_RecordList.get(0).getRecordNumber());
						}
						else {
							// "-1" means no record; RecordDetailFragment skips loading when its
							// item id is "-1".
							mCallbacks.onItemSelected("-1");
						}
					}
				}
			}
			
			mListAdapter.notifyDataSetChanged();
			
			Resources res = getResources();
			tv.setText(mListAdapter.getCount() + " " + res.getQuantityString(R.plurals.records, mListAdapter.getCount()));
		    empty.setText(res.getString(R.string.label_no_records));
		    // The list and the empty label are exclusive: with zero records only the label is
		    // visible.
		    lv.setVisibility(mListAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
		    empty.setVisibility(mListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);					
		}
	}
	
	
	/**
	 * Requires tv, lv and empty to be set, which onViewCreated does, so this must not run before
	 * the view exists.
	 */
	private void updateRecordCount(boolean searchFilterApplied) {
	
		// mListAdapter is null only before onCreate, and in that case the count labels below are
		// still updated.
		if (mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
		
		Resources res = getResources();
		tv.setText(m_RecordList.size() + " " + res.getQuantityString(R.plurals.records, m_RecordList.size()));
	    empty.setText(res.getString(R.string.label_no_records));
	    lv.setVisibility(m_RecordList.size() == 0 ? View.GONE : View.VISIBLE);
	    empty.setVisibility(m_RecordList.size() == 0 ? View.VISIBLE : View.GONE);
		if (mTwoPane) {
			if (m_RecordList.size() > 0) {
				// Select the first item of the updated list by default
				int idx = 0;
				
				if(idx > 0) {
					lv.smoothScrollToPositionFromTop(1, 0);
				}
				// In two-pane mode the detail pane always follows the first record after a reload
				// or filter.
				mCallbacks.onItemSelected(m_RecordList.get(0).getRecordNumber());
			}		
			else {
				mCallbacks.onItemSelected("-1");
			}		
		}
	}	
	
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// Clearing unchecks the previously activated row, since INVALID_POSITION itself is not
			// a row.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}
		mActivatedPosition = position;
	}
	
	/**
	 * Builds each row from a Record: a date line, an "object type" line and an icon chosen from
	 * those two fields.
	 */
	private class RecordAdapter extends ArrayAdapter<Record> {

   		private ArrayList<Record> items;

		public RecordAdapter(Context context, int textViewResourceId, ArrayList<Record> items) {
			super(context, textViewResourceId, items);
			// Keeps the same list that was passed in, so items.get(position) reads m_RecordList
			// directly.
			this.items = items;
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Record item = items.get(position);
			ViewHolder holder;
			// A new row is inflated and its views are looked up only when there is no recycled
			// view; recycled rows reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = li.inflate(R.layout.simple_list_item_2, null);
				Util.applyFont(getActivity(), convertView);
				holder = new ViewHolder();
				holder.text1 = (TextView)convertView.findViewById(android.R.id.text1);
				if (holder.text1 != null) {
				}
				holder.text2 = (TextView)convertView.findViewById(android.R.id.text2);
				if (holder.text2 != null) {
					// Styling is applied once at inflation, so recycled rows keep it without being
					// set again.
					holder.text2.setTextColor(getResources().getColor(R.color.dull_white2));
					holder.text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				// ivIcon is used below without a null check, so the row layout must contain
				// R.id.ivIcon.
				holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();				
			}
			
			if (holder.text1 != null)
				holder.text1.setText(item.getFormattedDate(DateUtil.DISPLAY_SHORT_DATE_FORMAT));
			
			if (holder.text2 != null)
				holder.text2.setText(item.getObject() + " " + item.getType());
			      
		    // Object and type are compared without regard to case. For example, "Solar"/"TOTAL"
		    // gives solar_total, while any non-solar object with a type other than total or
		    // partial gives lunar_penumbral.
		    if (item.getObject().equalsIgnoreCase("solar")) {
		    	if (item.getType().equalsIgnoreCase("total")) {
					holder.ivIcon.setImageResource(R.drawable.solar_total);
				}
		    	else if (item.getType().equalsIgnoreCase("partial")) {
					holder.ivIcon.setImageResource(R.drawable.solar_partial);
				}
		    	else {
					holder.ivIcon.setImageResource(R.drawable.solar_annular);
				}
				        	
			}
			else {
		    	if (item.getType().equalsIgnoreCase("total")) {
					holder.ivIcon.setImageResource(R.drawable.lunar_total);
				}
		    	else if (item.getType().equalsIgnoreCase("partial")) {
					holder.ivIcon.setImageResource(R.drawable.lunar_partial);
				}
		    	else {
					holder.ivIcon.setImageResource(R.drawable.lunar_penumbral);
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views in its tag so that getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		public TextView text1;
		public TextView text2;
		public ImageView ivIcon;		
	}
}
