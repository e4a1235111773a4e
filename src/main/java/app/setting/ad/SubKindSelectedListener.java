package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import valneria.helper.MemberHelper;
import valneria.helper.database.DBMethod;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * The store list hangs on the sub-kind, so a member's expense form rebuilds it.
 */
public class SubKindSelectedListener extends ItemSelectedListener {

	public SubKindSelectedListener(ExpenseFragment fragment) {
		super(fragment);
	}

	public boolean hasStores() {
		return MemberHelper.isMember(fragment.getActivity()) && fragment.mType == DBMethod.EKindMode.expense;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (hasStores()) {
			fragment.updateStoreGroup();
		}
	}
}
