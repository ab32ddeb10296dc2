/*
 * Checks the home-screen widget, bound and updated through AppScreen.showWidget with
 * WidgetManagerShadow passing the provider's update on to the bound widget. The widget is compared
 * with the first record dated today or later, found by scanning RecordsDB directly. Rows are
 * deleted straight from the copied database file to change the data between updates. The version
 * check is shown to recopy the bundled database only when the saved version is below the installed
 * one.
 */
package net.mitazo.eclipses;

import static net.mitazo.eclipses.AppScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.mitazo.eclipses.appwidget.NextEclipseWidgetProvider;
import net.mitazo.eclipses.data.Record;
import net.mitazo.eclipses.data.RecordsDB;
import net.mitazo.eclipses.util.PreferencesUtil;

/**
 * The home-screen widget as the system updates it, and the version check that it runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetManagerShadow.class)
public class WidgetTest {

	@Test
	public void widgetShowsTheNextEclipseFromTodayWithShare() {
		View widget = AppScreen.showWidget();
		Application app = RuntimeEnvironment.getApplication();
		Record next = nextFromToday(app);

		// After the update the loading view is gone and the contents show.
		assertEquals(View.GONE, widget.findViewById(R.id.loading_container).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_contents).getVisibility());
		// The widget shows the date as "E, d MMM yyyy", while the share text uses "d MMM yyyy".
		assertEquals(next.getFormattedDate("E, d MMM yyyy"), text(widget, R.id.txtDate));
		assertEquals(next.getObject() + " Eclipse", text(widget, R.id.txtObject));
		assertEquals(next.getType(), text(widget, R.id.txtType));

		String shared = shared(widget);
		assertTrue(shared, shared.startsWith("Date: " + next.getFormattedDate("d MMM yyyy") + "\nObject: "
				+ next.getObject() + "\nType: " + next.getType() + "\nLocations: "));

		// Once that eclipse is gone, a later update shares the one after it.
		deleteCopied(app, "Id = ?", next.getRecordNumber());
		// showWidget forgets the helper first, so this update reads the file again and shows the
		// record that now comes first.
		widget = AppScreen.showWidget();
		next = nextFromToday(app);
		assertEquals(next.getFormattedDate("E, d MMM yyyy"), text(widget, R.id.txtDate));
		assertTrue(shared(widget).startsWith("Date: " + next.getFormattedDate("d MMM yyyy") + "\n"));
	}

	private static Record nextFromToday(Application app) {
		// Midnight today as a raw string; raw dates are yyyy-MM-dd HH:mm, so string order is date
		// order, and "2026-08-12 17:46" is at or above "2026-08-12 00:00" on that day.
		String today = new SimpleDateFormat("yyyy-MM-dd 00:00").format(new Date());
		Record next = null;
		for (Record record : RecordsDB.getInstance(app).getRecordList()) {
			// Only the first record at or after today in getRecordList's order is kept.
			if (next == null && record.getRawDate().compareTo(today) >= 0) {
				next = record;
			}
		}
		assertNotNull(next);
		return next;
	}

	/**
	 * Deletes rows from the database that the app copied in, as if the data had changed.
	 */
	private static void deleteCopied(Application app, String whereClause, String... whereArgs) {
		// Opens the copied file under the app's database path directly, without RecordsDB, and
		// closes it again after the delete.
		SQLiteDatabase copied = SQLiteDatabase.openDatabase(app.getDatabasePath("eclipses").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		copied.delete("eclipses", whereClause, whereArgs);
		copied.close();
	}

	private static String shared(View widget) {
		widget.findViewById(R.id.ivShare).performClick();
		// The share click starts the chooser from the application, so the started intent is read
		// from the application's shadow.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void versionCheckCopiesTheBundledDatabaseOnlyWhenTheVersionRises() {
		AppScreen.showWidget();
		Application app = RuntimeEnvironment.getApplication();
		// showWidget makes the first copy and saves the installed version; deleting every row
		// shows whether a later check copies again.
		deleteCopied(app, null);

		NextEclipseWidgetProvider.versionCheck(app);
		// The saved version equals the installed one, so nothing is recopied and the table stays
		// empty.
		assertEquals(0, RecordsDB.getInstance(app).getRecordList().size());

		// An older version was saved: the installed one is above it.
		PreferencesUtil.instance().saveLastAppVersion(0);
		NextEclipseWidgetProvider.versionCheck(app);
		assertEquals(24, RecordsDB.getInstance(app).getRecordList().size());
		// The check then saves the installed versionCode, which is 1 in this test build.
		assertEquals(1, PreferencesUtil.instance().getLastAppVersion());
	}
}
