/*
 * Drives the launcher through AppScreen's helpers, and each test starts from a fresh launch, so
 * the database helper is rebuilt every time. The tests check what a person sees and does: the
 * count header and rows of the shown list, the tabs, the object submenu, the search box, taps and
 * long presses on rows, and the ad timing. rows() reads rows back through the adapter, tap() goes
 * through performItemClick, and icons are compared by the drawable resource that each ImageView
 * was built from. After switching tabs or tapping on a tablet, a test calls idle() so the queued
 * fragment transactions commit before the screen is read.
 */
package net.mitazo.eclipses;

import static net.mitazo.eclipses.AppScreen.idle;
import static net.mitazo.eclipses.AppScreen.launch;
import static net.mitazo.eclipses.AppScreen.rows;
import static net.mitazo.eclipses.AppScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.mitazo.eclipses.app.BaseListFragment;
import net.mitazo.eclipses.app.RecordDetailActivity;
import net.mitazo.eclipses.app.RecordDetailFragment;
import net.mitazo.eclipses.data.Record.SearchCondition;
import net.mitazo.eclipses.data.Record.SearchField;
import net.mitazo.eclipses.util.PreferencesUtil;
import net.mitazo.eclipses.util.TypefaceSpan;
import net.mitazo.eclipses.util.Util;

/**
 * What a person does from the launcher, on a phone unless a test says tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void firstStartListsAllEclipsesWithIconsAndTheAppFont() {
		Activity activity = launch(null);
		List<String> rows = rows(activity);
		// Row 0 is the count header, not a record, so 24 records give 25 rows; rows 1 and 24 fix
		// the first and last records in the list's order.
		assertEquals("24 records", rows.get(0));
		assertEquals(25, rows.size());
		assertEquals("25 Mar 2024 | Lunar Penumbral", rows.get(1));
		assertEquals("25 Nov 2030 | Solar Total", rows.get(24));

		// Keyed by the text2 string, object then type; a pair missing from this map would give
		// null and fail the comparison below.
		Map<String, Integer> icons = new HashMap<String, Integer>();
		icons.put("Solar Total", R.drawable.solar_total);
		icons.put("Solar Partial", R.drawable.solar_partial);
		icons.put("Solar Annular", R.drawable.solar_annular);
		icons.put("Lunar Total", R.drawable.lunar_total);
		icons.put("Lunar Partial", R.drawable.lunar_partial);
		icons.put("Lunar Penumbral", R.drawable.lunar_penumbral);
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		// Starts at 1 to skip the header, which rows() treats as a bare TextView with no icon.
		for (int i = 1; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(icons.get(text(row, android.R.id.text2)), (Integer)icon(row));
			// assertSame rather than equals: Util caches one Typeface for the whole process, so
			// every row must hold that very instance.
			assertSame(Util.getApplicationFont(activity), ((TextView)row.findViewById(android.R.id.text1)).getTypeface());
		}
		// RecordListActivity sets the title as a SpannableString with one TypefaceSpan over its
		// whole length.
		Spanned title = (Spanned)activity.getActionBar().getTitle();
		assertEquals("Eclipses", title.toString());
		assertEquals(1, title.getSpans(0, title.length(), TypefaceSpan.class).length);
	}

	@Test
	public void upcomingTabShowsEclipsesDatedTodayOrLater() throws Exception {
		Activity activity = launch(null);
		List<String> all = rows(activity);
		// Tab 1 makes onTabSelected put FavoriteRecordListFragment in place of the list; that
		// replace is only queued by commit(), hence idle().
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		idle();

		SimpleDateFormat shown = new SimpleDateFormat("d MMM yyyy");
		// Parsing the formatted date drops the time of day, so today is midnight and an eclipse
		// dated today still counts as upcoming; at 15:00 on 8 Apr 2024, for example, today becomes
		// 8 Apr 2024 00:00 and the row "8 Apr 2024" is not before it.
		Date today = shown.parse(shown.format(new Date()));
		List<String> expected = new ArrayList<String>();
		// The header is dropped and the all-tab rows keep their order, so the upcoming tab must
		// match this list row for row under its own count header.
		for (String row : all.subList(1, all.size())) {
			if (!shown.parse(row.split(" \\| ")[0]).before(today)) {
				expected.add(row);
			}
		}
		List<String> upcoming = rows(activity);
		assertEquals(expected.size() + " records", upcoming.get(0));
		assertEquals(expected, upcoming.subList(1, upcoming.size()));
	}

	@Test
	public void objectMenuSavesTheObjectAndReloadsTheList() {
		Activity activity = launch(null);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The submenu is opened first; on a first start its "all" item is the checked one.
		assertTrue(menu.performIdentifierAction(R.id.menu_object, 0));
		SubMenu objects = menu.findItem(R.id.menu_object).getSubMenu();
		assertTrue(objects.findItem(R.id.menu_all).isChecked());

		// onOptionsItemSelected saves "Lunar" and calls loadRecordList on the shown list, so the
		// rows are read without a tab change.
		objects.performIdentifierAction(R.id.menu_lunar, 0);
		assertEquals("Lunar", PreferencesUtil.instance().getObject());
		List<String> rows = rows(activity);
		assertEquals("12 records", rows.get(0));
		for (String row : rows.subList(1, rows.size())) {
			// The spaces on both sides of "Lunar" pin it as the object at the start of text2,
			// ahead of the type.
			assertTrue(row, row.contains("| Lunar "));
		}

		// Reopening the submenu shows that the check follows the saved object; "all" then saves
		// the empty string, and every record comes back.
		menu.performIdentifierAction(R.id.menu_object, 0);
		assertTrue(objects.findItem(R.id.menu_lunar).isChecked());
		objects.performIdentifierAction(R.id.menu_all, 0);
		assertEquals("", PreferencesUtil.instance().getObject());
		assertEquals("24 records", rows(activity).get(0));
	}

	@Test
	public void searchFiltersTheShownListAndEmptyTextShowsItAll() {
		Activity activity = launch(null);
		SearchView search = (SearchView)shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		// With submit false only onQueryTextChange runs, and it filters the object with CONTAINS;
		// "OLA" returning the 12 Solar rows shows that the match ignores case.
		search.setQuery("OLA", false);
		List<String> rows = rows(activity);
		assertEquals("12 records", rows.get(0));
		for (String row : rows.subList(1, rows.size())) {
			assertTrue(row, row.contains("| Solar "));
		}

		// With no match the adapter still gives the "0 records" header, but the list view is
		// hidden and the empty view shows in its place.
		search.setQuery("xyz", false);
		assertEquals("0 records", rows(activity).get(0));
		assertEquals("No records", text(activity.getWindow().getDecorView(), android.R.id.empty));
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());

		// An empty query applies no filter, so all 24 records return and the empty view hides
		// again.
		search.setQuery("", false);
		assertEquals("24 records", rows(activity).get(0));
		assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());

		BaseListFragment list = (BaseListFragment)((FragmentActivity)activity).getSupportFragmentManager().findFragmentById(R.id.record_list);
		// Called directly to reach REC_NO, a field the search box never uses; a single result
		// gives the singular "1 record".
		list.filterRecordList(SearchField.REC_NO, SearchCondition.EXACT_MATCH, "2");
		assertEquals(Arrays.asList("1 record", "8 Apr 2024 | Solar Total"), rows(activity));
	}

	@Test
	public void tappingARowOpensItsDetailOnAPhone() {
		Activity activity = launch(null);
		// Position 2 is the second record, since position 0 is the header; on a phone the tap
		// starts RecordDetailActivity instead of filling a pane.
		tap(activity, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordDetailActivity.class.getName(), intent.getComponent().getClassName());

		// The captured intent carries ARG_ITEM_ID, so the detail activity built from it shows the
		// record of the tapped row.
		View detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		assertEquals("8 Apr 2024", text(detail, R.id.tvDates));
		assertEquals("Total", text(detail, R.id.tvType));
		assertEquals("Solar", text(detail, R.id.tvObject));
		assertEquals("Mexico, United States, Canada", text(detail, R.id.tvLocations));
		assertEquals(R.drawable.solar_total, icon(detail));
	}

	@Test
	public void tabletShowsTheDetailBesideTheListAndNoRecordWhenNothingMatches() {
		// The sw600dp qualifier picks the layout that has record_detail_container, so mTwoPane is
		// true; the first load's selection already shows the first record beside the list with
		// single choice on.
		Activity activity = launch("sw600dp");
		View screen = activity.getWindow().getDecorView();
		assertEquals("25 Mar 2024", text(screen, R.id.tvDates));
		assertEquals(ListView.CHOICE_MODE_SINGLE, ((ListView)activity.findViewById(android.R.id.list)).getChoiceMode());

		tap(activity, 2);
		idle();
		// On a tablet the tap replaces the detail fragment and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("8 Apr 2024", text(screen, R.id.tvDates));

		((SearchView)shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("xyz", false);
		idle();
		// When nothing matches, the detail pane shows no record and its item_detail view is gone.
		assertEquals(View.GONE, activity.findViewById(R.id.item_detail).getVisibility());
	}

	@Test
	public void longPressShareSendsTheRecordAsPlainText() {
		Activity activity = launch(null);
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		// The count header has no record to share.
		assertFalse(list.getChildAt(0).showContextMenu());

		// Child 2 is the second record; item 0 of its context dialog wraps a text/plain send
		// intent in a chooser.
		assertTrue(list.getChildAt(2).showContextMenu());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// Each ", " of the locations becomes a newline in the shared text, giving one line per
		// place after "Locations:".
		assertEquals("Date: 8 Apr 2024\nObject: Solar\nType: Total\nLocations: Mexico\nUnited States\nCanada",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void noBannerShowsAndAnInterstitialIsAskedAtMostOnceAnHour() {
		Activity activity = launch(null);
		// The banner container stays gone, yet the launch has already asked for an interstitial
		// and saved the time of that request.
		assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
		long asked = PreferencesUtil.instance().getLastAdRequestTime();
		assertTrue(asked > 0);

		Intent detail = new Intent().putExtra(RecordDetailFragment.ARG_ITEM_ID, "1");
		Robolectric.buildActivity(RecordDetailActivity.class, detail).setup();
		idle();
		// A detail opened within the hour finds showInterstitialAd false and leaves the saved time
		// unchanged.
		assertEquals(asked, PreferencesUtil.instance().getLastAdRequestTime());

		// Moving the saved time back exactly one hour meets Util's >= test: at time T the gap is
		// 3600000, so the next detail asks again and saves a time at or after asked.
		PreferencesUtil.instance().saveLastAdRequestTime(asked - 60 * 60 * 1000L);
		Robolectric.buildActivity(RecordDetailActivity.class, detail).setup();
		assertTrue(PreferencesUtil.instance().getLastAdRequestTime() >= asked);
	}

	private static void tap(Activity activity, int position) {
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		// Clicks through the ListView itself so its item listener and choice mode act as on a real
		// tap, passing the adapter's id for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static int icon(View root) {
		// Robolectric's drawable shadow reports the resource the drawable was created from, so
		// icons compare as resource ids.
		return shadowOf(((ImageView)root.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId();
	}
}
