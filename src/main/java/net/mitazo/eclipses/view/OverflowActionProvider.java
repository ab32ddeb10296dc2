/*
 * Supplies the overflow submenu for an action bar item and checks one filter item (all, lunar or
 * solar) according to the object value stored through PreferencesUtil. The framework asks
 * hasSubMenu, which always answers true, then calls onPrepareSubMenu each time the submenu opens.
 * PreferencesUtil.init must have been given a Context before the submenu opens.
 */
package net.mitazo.eclipses.view;

import android.content.Context;
import android.util.Log;
import android.view.ActionProvider;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import net.mitazo.eclipses.R;
import net.mitazo.eclipses.util.PreferencesUtil;

/**
 * ActionBar를 클릭한 경우의 작업 처리
 *
 */
public class OverflowActionProvider extends ActionProvider {

	Context mContext;
	
	/**
	 * constructor
	 * @param context Context
	 */
	public OverflowActionProvider(Context context) {
		super(context);
		mContext = context;
	}

	/* (non-Javadoc)
	 * @see android.view.ActionProvider#onCreateActionView()
	 */
	@Override
	public View onCreateActionView() {
		Log.d(getClass().getSimpleName(), "onCreateActionView");
		//무조건 null을 리턴해야 오버플로 메뉴에 있는 것을 클릭했을때 onPrepareSubMenu 함수로 전달됨
		return null;
	}

	@Override
	public boolean onPerformDefaultAction() {
		Log.d(getClass().getSimpleName(), "onPerformDefaultAction");
		return super.onPerformDefaultAction();
	}

	@Override
	public boolean hasSubMenu() {
		Log.d(getClass().getSimpleName(), "hasSubMenu");
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		Log.d(getClass().getSimpleName(), "onPrepareSubMenu");
		
		String selectedObject = PreferencesUtil.instance().getObject();
		
		// Clearing before inflating lets each opening start from the menu resource without items
		// left over from earlier openings.
		subMenu.clear();
		new MenuInflater(mContext).inflate(R.menu.menu_overflow, subMenu);
		
		MenuItem menuAll = subMenu.findItem(R.id.menu_all);
		MenuItem menuLunar = subMenu.findItem(R.id.menu_lunar);
		MenuItem menuSolar = subMenu.findItem(R.id.menu_solar);
		
		Log.e("OverflowActionProvider", "selectedObject = " + selectedObject);
		
		// Any stored value other than Solar or Lunar, including the empty default, checks the All
		// item.
		if(selectedObject.equals("Solar")) {
			menuSolar.setChecked(true);
		}else if(selectedObject.equals("Lunar")) {
			menuLunar.setChecked(true);
		}else {
			menuAll.setChecked(true);
		}
	}
}
