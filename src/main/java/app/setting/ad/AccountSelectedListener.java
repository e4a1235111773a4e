package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * On a member's expense form the pay method is asked only for "m11" accounts.
 */
public class AccountSelectedListener extends SubKindSelectedListener {

	public AccountSelectedListener(ExpenseFragment fragment) {
		super(fragment);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (hasStores()) {
			fragment.mPayGroup.setVisibility("m11".equals(fragment.Accountlist.get(position).Icon) ? View.VISIBLE : View.GONE);
		}
	}
}
