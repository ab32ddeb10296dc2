/*
 * Checks the data layer that the lists rest on, against a freshly copied bundled database. Before
 * each test the database helper is forgotten as a new process would forget it, and versionCheck
 * initialises the preferences and copies the database. The tests cover RecordsDB's filter and list
 * queries, the narrowing by the saved object (which the widget query ignores), the field and
 * condition rules of Record.match, and the date formats.
 */
package net.mitazo.eclipses;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.mitazo.eclipses.appwidget.NextEclipseWidgetProvider;
import net.mitazo.eclipses.data.Record;
import net.mitazo.eclipses.data.Record.SearchCondition;
import net.mitazo.eclipses.data.Record.SearchField;
import net.mitazo.eclipses.data.RecordsDB;
import net.mitazo.eclipses.util.DateUtil;
import net.mitazo.eclipses.util.PreferencesUtil;

/**
 * The rules the lists rest on: RecordsDB's queries over the bundled data, Record.match and the
 * date formats.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private RecordsDB db;

	@Before
	public void firstStart() {
		// Order matters: the old helper is dropped first, then versionCheck initialises
		// preferences and makes the copy, and only then is a helper built over that copy.
		AppScreen.newProcess();
		NextEclipseWidgetProvider.versionCheck(RuntimeEnvironment.getApplication());
		db = RecordsDB.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void filterRecordsConditionsBothForms() {
		// The bundled data holds 12 Solar and 12 Lunar records, so each condition on the object
		// field returns one whole half.
		assertEquals(nCopies(12, "Solar"), objects(db.filterRecords(SearchField.OBJECT, SearchCondition.STARTS_WITH, "Sol")));
		assertEquals(nCopies(12, "Lunar"), objects(db.filterRecords(SearchField.OBJECT, SearchCondition.ENDS_WITH, "nar")));
		assertEquals(nCopies(12, "Solar"), objects(db.filterRecords(SearchField.OBJECT, SearchCondition.CONTAINS, "ola")));
		assertEquals(nCopies(12, "Lunar"), objects(db.filterRecords(SearchField.OBJECT, SearchCondition.EXACT_MATCH, "Lunar")));
		// EXACT_MATCH finds nothing for a mere prefix, while a null value applies no filter and
		// all 24 return.
		assertEquals(0, db.filterRecords(SearchField.OBJECT, SearchCondition.EXACT_MATCH, "Luna").size());
		assertEquals(asList("3"), ids(db.filterRecords(SearchField.REC_NO, SearchCondition.EXACT_MATCH, "3")));
		assertEquals(24, db.filterRecords(SearchField.OBJECT, SearchCondition.CONTAINS, null).size());

		// The list form searches only among the given record numbers; an empty id list means all
		// records and an empty value no filter, so 24 return.
		assertEquals(asList("2"), ids(db.filterRecords(asList("1", "2", "3"), SearchField.OBJECT, SearchCondition.EXACT_MATCH, "Solar")));
		assertEquals(asList("2"), ids(db.filterRecords(asList("1", "2"), SearchField.REC_NO, SearchCondition.EXACT_MATCH, "2")));
		assertEquals(24, db.filterRecords(new ArrayList<String>(), SearchField.OBJECT, SearchCondition.CONTAINS, "").size());
	}

	@Test
	public void idListSavedObjectWidgetRecordAndSingleRecord() {
		// The ids come back as 3, 7, whatever order they were asked in; an empty id list returns
		// all 24.
		assertEquals(asList("3", "7"), ids(db.getRecordList(asList("7", "3"))));
		assertEquals(24, db.getRecordList(new ArrayList<String>()).size());

		Record firstUpcoming = db.getFutureRecordList().get(0);
		// Saving the object opposite to the first upcoming eclipse narrows both lists to that
		// other object, so that eclipse's object vanishes from the future list.
		String other = firstUpcoming.getObject().equals("Solar") ? "Lunar" : "Solar";
		PreferencesUtil.instance().saveObject(other);
		assertEquals(nCopies(12, other), objects(db.getRecordList()));
		assertFalse(objects(db.getFutureRecordList()).contains(firstUpcoming.getObject()));
		// The widget ignores the saved object.
		assertEquals(firstUpcoming.getRecordNumber(), db.getNextRecordForWidget().getRecordNumber());

		// getRecord keeps the raw yyyy-MM-dd HH:mm date and the comma-joined locations, and gives
		// null for an unknown number.
		Record record = db.getRecord("2");
		assertEquals(asList("2", "2024-04-08 18:17", "Solar", "Total", "Mexico, United States, Canada"),
				asList(record.getRecordNumber(), record.getRawDate(), record.getObject(), record.getType(), record.getLocations()));
		assertNull(db.getRecord("99"));
	}

	@Test
	public void recordMatchRules() {
		Record record = new Record("12", "2026-08-12 17:46", "Solar", "Total", "Greenland, Iceland, Spain");
		// OBJECT ignores case under every condition; the two-argument match is exact, so "solar"
		// matches and "sola" does not.
		assertTrue(record.match(SearchField.OBJECT, SearchCondition.STARTS_WITH, "SO"));
		assertFalse(record.match(SearchField.OBJECT, SearchCondition.STARTS_WITH, "lar"));
		assertTrue(record.match(SearchField.OBJECT, SearchCondition.ENDS_WITH, "lar"));
		assertFalse(record.match(SearchField.OBJECT, SearchCondition.ENDS_WITH, "sol"));
		assertTrue(record.match(SearchField.OBJECT, SearchCondition.CONTAINS, "ola"));
		assertTrue(record.match(SearchField.OBJECT, "solar"));
		assertFalse(record.match(SearchField.OBJECT, "sola"));
		// The length is taken before trimming.
		assertFalse(record.match(SearchField.OBJECT, SearchCondition.CONTAINS, "solar "));
		// REC_NO compares whole values, so "1" does not match "12".
		assertTrue(record.match(SearchField.REC_NO, "12"));
		assertFalse(record.match(SearchField.REC_NO, "1"));
		// TYPE is compared against the type, not the object.
		assertTrue(record.match(SearchField.TYPE, "total"));
		assertFalse(record.match(SearchField.TYPE, "Solar"));
		assertFalse(record.match(SearchField.LOCATIONS, SearchCondition.CONTAINS, "Spain"));
		// A null value matches every record.
		assertTrue(record.match(SearchField.LOCATIONS, SearchCondition.CONTAINS, null));
		// forName falls back to EXACT_MATCH for null and accepts a lower-case name.
		assertEquals(SearchCondition.EXACT_MATCH, SearchCondition.forName(null));
		assertEquals(SearchCondition.CONTAINS, SearchCondition.forName("contains"));
	}

	@Test
	public void dateFormats() {
		Record record = new Record("12", "2026-08-12 17:46", "Solar", "Total", "Greenland, Iceland, Spain");
		// The pattern is passed in; 12 Aug 2026 is a Wednesday, hence "Wed".
		assertEquals("Wed, 12 Aug 2026", record.getFormattedDate("E, d MMM yyyy"));
		assertEquals("12 Aug 2026", DateUtil.getFormattedDate("2026-08-12 17:46"));
		// DateUtil shows "d MMM yyyy", and a raw date not in yyyy-MM-dd HH:mm form gives an empty
		// string.
		assertEquals("", DateUtil.getFormattedDate("12/08/2026"));
	}

	/**
	 * Reduces records to their numbers so that whole lists, in order, compare with assertEquals.
	 */
	private static List<String> ids(List<Record> records) {
		List<String> ids = new ArrayList<String>();
		for (Record record : records) {
			ids.add(record.getRecordNumber());
		}
		return ids;
	}

	/**
	 * Reduces records to their objects so that the lists can be compared with nCopies.
	 */
	private static List<String> objects(List<Record> records) {
		List<String> objects = new ArrayList<String>();
		for (Record record : records) {
			objects.add(record.getObject());
		}
		return objects;
	}
}
