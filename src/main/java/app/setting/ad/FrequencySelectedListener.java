package app.setting.ad;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * The frequency is read (as the position) when the form is saved.
 */
public class FrequencySelectedListener extends ItemSelectedListener {

	public FrequencySelectedListener(ExpenseFragment fragment) {
		super(fragment);
	}
}
