/*
 * Lists every record from the database's full record list, using the shared list, count and
 * selection behaviour.
 */
package net.mitazo.eclipses.app;

import java.util.ArrayList;

import net.mitazo.eclipses.data.Record;

public class RecordListFragment extends BaseListFragment {

	public RecordListFragment() {}
	
	@Override
	public ArrayList<Record> getDataSource() {
		return db.getRecordList();
	}
}
