/*
 * Carries a list of selected users. The constructor stores the list reference itself, so later
 * changes the sender makes to that list are visible through mSelectedList.
 */
package cc.xf119.lib.event;

import cc.xf119.lib.bean.UserInfo;

import java.util.ArrayList;

public class AccountAddListEvent {

	public ArrayList<UserInfo> mSelectedList = null;

	public AccountAddListEvent(ArrayList<UserInfo> mSelectedList) {
		super();
		this.mSelectedList = mSelectedList;
	}

}
