package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import valneria.helper.MemberHelper;
import valneria.helper.database.DBMethod;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Another kind reloads its sub-kinds (and, for a member's expense, the store list); a call for the
 * kind whose sub-kinds are shown keeps them. The first call after the lists were built reloads them
 * and puts back the sub-kind the form had.
 */
public class KindSelectedListener implements AdapterView.OnItemSelectedListener {

	public final ExpenseFragment fragment;

	public KindSelectedListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int kindId = fragment.InOutType.get(position).ID;
		if (fragment.mIsCreating || fragment.SubType.isEmpty() || fragment.SubType.get(0).KindID != kindId) {
			fragment.loadSubKinds(position);
		}
		if (fragment.mIsCreating) {
			fragment.mIsCreating = false;
			if (fragment.subKindPos >= 0 && fragment.subKindPos < fragment.SubType.size()) {
				fragment.mSpKinds.setSelectionWithNoCallback(fragment.subKindPos);
			}
		}
		if (MemberHelper.isMember(fragment.getActivity()) && fragment.mType == DBMethod.EKindMode.expense) {
			fragment.updateStoreGroup();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
