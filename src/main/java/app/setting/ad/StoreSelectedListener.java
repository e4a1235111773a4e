package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import com.lib.valneria.R;

import app.util.tracking.ToastHelper;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Store and pay method are read when the form is saved; a pick on either spinner is only logged.
 */
public class StoreSelectedListener implements AdapterView.OnItemSelectedListener {

	public final ExpenseFragment fragment;

	public StoreSelectedListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		ToastHelper.logEvent(fragment.getActivity(), parent.getId() == R.id.spPayIn ? "記一筆-選擇付款方式" : "記一筆-選擇商店");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
