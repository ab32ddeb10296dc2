/*
 * Fills the home-screen widget with the next eclipse from the local database. onUpdate first
 * pushes a loading state, then runs versionCheck, which re-copies the bundled database when the
 * installed version code is newer than the stored one. It then queries the next future record,
 * sets its date, text, a type-specific icon and a share chooser, and finally pushes the contents
 * state. Both pushes target every widget of this provider through its ComponentName, not the ids
 * passed in.
 */
package net.mitazo.eclipses.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;

import net.mitazo.eclipses.R;
import net.mitazo.eclipses.data.Record;
import net.mitazo.eclipses.data.RecordsDB;
import net.mitazo.eclipses.util.DateUtil;
import net.mitazo.eclipses.util.PreferencesUtil;
import net.mitazo.eclipses.util.Util;

public class NextEclipseWidgetProvider extends AppWidgetProvider {

  public static String ACTION_WIDGET_VIEW = "WidgetView";

  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    try {
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
      ComponentName thisWidget = new ComponentName(context, NextEclipseWidgetProvider.class);

      // Pushed before versionCheck and the query so the widget shows the loading container while
      // the database copy and the query run.
      showLoading(remoteViews, thisWidget, appWidgetManager);
      // Must run before the query: it calls PreferencesUtil.init, and the record query reads
      // PreferencesUtil.instance().
      versionCheck(context);

      Record record = RecordsDB.getInstance(context).getNextRecordForWidget();
      // With no future record, the text views keep their layout contents, and showContents still
      // swaps out the loading state.
      if (record != null) {
        remoteViews.setTextViewText(R.id.txtDate, record.getFormattedDate(DateUtil.DISPLAY_LONG_DATE_FORMAT));
        remoteViews.setTextViewText(R.id.txtObject ,record.getObject() + " Eclipse");
        remoteViews.setTextViewText(R.id.txtType ,record.getType());

        // Any object other than "solar" (case-insensitive) is drawn as lunar, and any type other
        // than total or partial falls to annular or penumbral. For example, object "Lunar" with
        // type "Penumbral" picks lunar_penumbral.
        if (record.getObject().equalsIgnoreCase("solar")) {
          if (record.getType().equalsIgnoreCase("total")) {
            remoteViews.setImageViewResource(R.id.ivIcon, R.drawable.solar_total);
          } else if (record.getType().equalsIgnoreCase("partial")) {
            remoteViews.setImageViewResource(R.id.ivIcon, R.drawable.solar_partial);
          } else {
            remoteViews.setImageViewResource(R.id.ivIcon, R.drawable.solar_annular);
          }
        } else {
          if (record.getType().equalsIgnoreCase("total")) {
            remoteViews.setImageViewResource(R.id.ivIcon, R.drawable.lunar_total);
          } else if (record.getType().equalsIgnoreCase("partial")) {
            remoteViews.setImageViewResource(R.id.ivIcon, R.drawable.lunar_partial);
          } else {
            remoteViews.setImageViewResource(R.id.ivIcon, R.drawable.lunar_penumbral);
          }
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // getText joins the fields with "<br>". These become line breaks so the shared plain text
        // reads one field per line.
        sendIntent.putExtra(Intent.EXTRA_TEXT, record.getText().replaceAll("<br>", "\n"));
        sendIntent.setType("text/plain");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates and
        // replaces its extras, so the share button always carries the latest record.
        PendingIntent pendingIntent = PendingIntent.getActivity( context, 0,
            Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_menu_share_with)), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ivShare, pendingIntent);
        remoteViews.setViewVisibility(R.id.txtReadMore, View.INVISIBLE);
      }
      showContents(remoteViews, thisWidget, appWidgetManager);
    } catch (Exception e) {
    }
  }

  private void showLoading(RemoteViews remoteViews, ComponentName thisWidget, AppWidgetManager appWidgetManager) {
    remoteViews.setViewVisibility(R.id.loading_container, View.VISIBLE);
    remoteViews.setViewVisibility(R.id.widget_contents, View.GONE);
    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
  }

  private void showContents(RemoteViews remoteViews, ComponentName thisWidget, AppWidgetManager appWidgetManager) {
    remoteViews.setViewVisibility(R.id.loading_container, View.GONE);
    remoteViews.setViewVisibility(R.id.widget_contents, View.VISIBLE);
    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
  }

  /**
   * Initializes preferences, then compares the app's version code with the last one saved. A copy
   * failure is only logged, and the new version is saved anyway. The copy is therefore not retried
   * until the version code rises again.
   */
  public static void versionCheck(Context context) {

    PreferencesUtil.init(context);

    int version = Util.getAppVersionCode(context);
    // For example, installed 5 against stored 4 copies the database and saves 5. Equal values skip
    // the copy.
    if (version > PreferencesUtil.instance().getLastAppVersion()) {

      try {
        RecordsDB.getInstance(context).copyDataBase();
      } catch (IOException e) {
        Log.e("NextEclipseWidget", "NextEclipseWidgetProvider Error", e);
      }

      PreferencesUtil.instance().saveLastAppVersion(version);
    }
  }

}
