/*
 * Lists the database's future records and turns the favourite icon off by returning false from
 * showFavIcon.
 */
package net.mitazo.eclipses.app;

import java.util.ArrayList;

import net.mitazo.eclipses.data.Record;

public class FavoriteRecordListFragment extends BaseListFragment {

	public FavoriteRecordListFragment() {}
	
	public boolean showFavIcon() {
		return false;
	}
	
	@Override
	public ArrayList<Record> getDataSource() {
		return db.getFutureRecordList();
	}

}
