package valneria.viewcontroller;

import android.os.Bundle;

import app.base.BaseCompatActivity;
import app.page.fragment.RecordFragment;

/**
 * 帳戶管理: the accounts with their balances (the home screen's account page).
 */
public class AccountActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordFragment()).commit();
        }
    }
}
