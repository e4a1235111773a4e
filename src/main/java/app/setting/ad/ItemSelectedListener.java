package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * The item is read when the form is saved, so a pick needs nothing; the form's other spinner
 * listeners build on this one.
 */
public class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

	public final ExpenseFragment fragment;

	public ItemSelectedListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
