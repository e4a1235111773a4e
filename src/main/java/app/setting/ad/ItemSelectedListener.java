package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import app.util.tracking.ToastHelper;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * The 項目 is read when the form is saved; a pick is only logged.
 */
public class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

	public final ExpenseFragment fragment;

	public ItemSelectedListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		ToastHelper.logEvent(fragment.getActivity(), "記一筆-選擇項目");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
