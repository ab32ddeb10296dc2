package net.mitazo.eclipses;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import net.mitazo.eclipses.appwidget.NextEclipseWidgetProvider;
import net.mitazo.eclipses.data.RecordsDB;

/**
 * What Start runs: the app as a person sees it, under Robolectric. "app" launches the manifest's
 * launcher activity and prints its screen; "widget" has the host bind a widget to the provider,
 * sends it the system's update and prints the widget. The helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetManagerShadow.class)
public class AppScreen {

	static final int WIDGET_ID = 1;

	@Test
	public void app() {
		Activity activity = launch(null);
		ActionBar actionBar = activity.getActionBar();
		System.out.println(actionBar.getTitle());
		StringBuilder tabs = new StringBuilder("Tabs:");
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			String tab = actionBar.getTabAt(i).getText().toString();
			tabs.append(' ').append(i == actionBar.getSelectedNavigationIndex() ? "[" + tab + "]" : tab);
		}
		System.out.println(tabs);
		for (String row : rows(activity)) {
			System.out.println(row);
		}
	}

	@Test
	public void widget() {
		View widget = showWidget();
		System.out.println("Next eclipse: " + text(widget, R.id.txtDate) + " | " + text(widget, R.id.txtObject)
				+ " | " + text(widget, R.id.txtType));
	}

	/**
	 * Launches the activity that the manifest's launcher intent names, in a new process.
	 */
	static Activity launch(String qualifiers) {
		newProcess();
		if (qualifiers != null) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = ReflectionHelpers.loadClass(
				AppScreen.class.getClassLoader(), launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		idle();
		return activity;
	}

	/**
	 * The shown list: its count header first, then each row as "date | object type".
	 */
	static List<String> rows(Activity activity) {
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		rows.add(((TextView)adapter.getView(0, null, list)).getText().toString());
		for (int i = 1; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, android.R.id.text1) + " | " + text(row, android.R.id.text2));
		}
		return rows;
	}

	/**
	 * Binds a widget to NextEclipseWidgetProvider and sends it the update that the system sends.
	 */
	static View showWidget() {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ComponentName provider = new ComponentName(app, NextEclipseWidgetProvider.class);
		WidgetManagerShadow host = Shadow.extract(manager);
		host.bindAppWidgetId(WIDGET_ID, provider);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(provider)));
		idle();
		return host.getViewFor(WIDGET_ID);
	}

	/**
	 * Forgets the database helper that an earlier test made, as a new process would.
	 */
	static void newProcess() {
		ReflectionHelpers.setStaticField(RecordsDB.class, "instance", null);
	}

	static String text(View root, int id) {
		return ((TextView)root.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
