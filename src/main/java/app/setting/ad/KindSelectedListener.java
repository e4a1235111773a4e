package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Another kind reloads its sub-kinds (and the store list); a call for the kind whose sub-kinds are
 * shown keeps them. The first call after the lists were built reloads them and puts back the
 * sub-kind the form had.
 */
public class KindSelectedListener extends SubKindSelectedListener {

	public KindSelectedListener(ExpenseFragment fragment) {
		super(fragment);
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
		super.onItemSelected(parent, view, position, id);
	}
}
