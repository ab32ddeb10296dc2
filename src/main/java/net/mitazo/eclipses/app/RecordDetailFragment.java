package net.mitazo.eclipses.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.mitazo.eclipses.R;
import net.mitazo.eclipses.data.Record;
import net.mitazo.eclipses.data.RecordsDB;
import net.mitazo.eclipses.util.DateUtil;
import net.mitazo.eclipses.util.Util;

/**
 * A fragment representing a single record detail screen.
 */
public class RecordDetailFragment extends Fragment {
	
    /**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Favorite flag changed for the Record with recNo 
		 */
		public void onFavoriteChanged(String recNo);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onFavoriteChanged(String recNo) {}
	};
	
	/**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    
    private Record mItem;    
    private RecordsDB db;
    private Callbacks mCallbacks = sDummyCallbacks;
    private boolean mTwoPane;
	private AdView mAdView;
	public static InterstitialAd interstitial;    

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RecordDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        db = RecordsDB.getInstance(getActivity());
        
        // Arguments must be supplied. An id of "-1" means no record is shown, and mItem then stays
        // null.
        if (getArguments().containsKey(ARG_ITEM_ID) && !getArguments().getString(ARG_ITEM_ID).equals("-1")) {
            // Load the record from the database
        	mItem = db.getRecord(getArguments().getString(ARG_ITEM_ID));            		
        }

        if (getArguments().containsKey("two_pane")) {
        	mTwoPane = getArguments().getBoolean("two_pane");
        }        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record_info_v4, container, false);
        
        Util.applyFont(getActivity(), rootView);
        
        // Show the record details, or hide them when there is no record.
        LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.item_detail);
        
        // With no record, the whole detail block is hidden, but the ad area below is still set up.
        if (mItem != null) {
        	updateRecordDetailsView(rootView);
        	ll.setVisibility(View.VISIBLE);			    
	    }
	    else {
	    	ll.setVisibility(View.GONE);
	    }
	    
	    // Unlike the list fragment, this fragment always loads a banner, so the layout must
	    // contain adContainer and adView. The container is shown only after a successful load.
	    final LinearLayout adContainer = (LinearLayout)rootView.findViewById(R.id.adContainer);
	    mAdView = (AdView)rootView.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    mAdView.loadAd(adRequest);
	    mAdView.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    		adContainer.setVisibility(View.GONE);
	    		super.onAdFailedToLoad(errorCode);
	    	}
	    	
	    	@Override
	    	public void onAdLoaded() {
	    		adContainer.setVisibility(View.VISIBLE);
	    		super.onAdLoaded();
	    	}
	    });
	    
	    // The interstitial is shown as soon as it loads, and the request time is recorded
	    // regardless of the outcome.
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
	    
        return rootView;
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
		// The banner is paused before super.onPause and resumed after super.onResume.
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
	    
	/**
	 * Requires mItem to be non-null; it is called only from onCreateView, after that check.
	 */
	private void updateRecordDetailsView(View rootView) {
		TextView tvDates = (TextView)rootView.findViewById(R.id.tvDates);
		TextView tvType = (TextView)rootView.findViewById(R.id.tvType);
		TextView tvObject = (TextView)rootView.findViewById(R.id.tvObject);
		TextView tvLocations = (TextView)rootView.findViewById(R.id.tvLocations);
		ImageView ivIcon = (ImageView)rootView.findViewById(R.id.ivIcon);
	    
	    tvDates.setText(mItem.getFormattedDate(DateUtil.DISPLAY_SHORT_DATE_FORMAT));
	    tvType.setText(mItem.getType());
	    tvType.setTag(getString(R.string.label_type));
	    tvObject.setText(mItem.getObject());
	    tvObject.setTag(getString(R.string.label_object));
	    tvLocations.setText(mItem.getLocations());
	    tvLocations.setTag(getString(R.string.label_locations));

	    
    	// Icon choice matches the list rows: object "solar" gives solar icons and anything else
    	// gives lunar, with annular or penumbral used for any type other than total or partial.
    	if (mItem.getObject().equalsIgnoreCase("solar")) {
    		if (mItem.getType().equalsIgnoreCase("total")) {
				ivIcon.setImageResource(R.drawable.solar_total);			
			}
    		else if (mItem.getType().equalsIgnoreCase("partial")) {
				ivIcon.setImageResource(R.drawable.solar_partial);
			}
    		else {
				ivIcon.setImageResource(R.drawable.solar_annular);
			}	    		
    	}
    	else {
    		if (mItem.getType().equalsIgnoreCase("total")) {
				ivIcon.setImageResource(R.drawable.lunar_total);
			}
    		else if (mItem.getType().equalsIgnoreCase("partial")) {
				ivIcon.setImageResource(R.drawable.lunar_partial);
			}
    		else {
				ivIcon.setImageResource(R.drawable.lunar_penumbral);
			}	    		
    	}	
	}
}
