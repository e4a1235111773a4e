package app.setting.ad;

import android.view.View;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * The money panel closes when the remark or the invoice field takes the keyboard.
 */
public class ExpenseFocusListener implements View.OnFocusChangeListener {

	public final ExpenseFragment fragment;

	public ExpenseFocusListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			fragment.closeInputPanel();
		}
	}
}
