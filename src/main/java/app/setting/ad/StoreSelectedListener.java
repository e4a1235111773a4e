package app.setting.ad;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Store and pay method are read when the form is saved.
 */
public class StoreSelectedListener extends ItemSelectedListener {

	public StoreSelectedListener(ExpenseFragment fragment) {
		super(fragment);
	}
}
