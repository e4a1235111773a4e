package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import app.util.tracking.ToastHelper;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * The 頻率 is read when the form is saved; a pick is only logged.
 */
public class FrequencySelectedListener implements AdapterView.OnItemSelectedListener {

	public final ExpenseFragment fragment;

	public FrequencySelectedListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		ToastHelper.logEvent(fragment.getActivity(), "記一筆-選擇頻率");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
