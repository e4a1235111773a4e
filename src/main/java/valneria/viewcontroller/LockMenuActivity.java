/*
 * Edits the lock password kept by PasswordLock. When no password is stored, the old-password field
 * and the clear button are hidden, and checkOld passes without input. Save needs checkOld to pass,
 * then a non-empty new password that matches its confirmation. Clear stores an empty string. Both
 * finish after a toast on success.
 */
package valneria.viewcontroller;

import static android.view.View.GONE;

import android.os.Bundle;
import android.widget.EditText;

import com.lib.valneria.R;

import app.common.AppUtils;
import app.theme.ThemedActivity;
import app.util.PasswordLock;

/**
 * Sets, changes or clears the lock password. Changing or clearing a set password asks for it
 * first.
 */
public class LockMenuActivity extends ThemedActivity {

    public EditText mEditOld;
    public EditText mEditNew;
    public EditText mEditConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_menu);
        mEditOld = findViewById(R.id.lock_password);
        mEditNew = findViewById(R.id.lock_new);
        mEditConfirm = findViewById(R.id.lock_confirm);

        // An empty stored password means none is set, so there is nothing to verify or clear.
        if (AppUtils.isEmpty(PasswordLock.getPassword(this))) {
            mEditOld.setVisibility(GONE);
            findViewById(R.id.lock_clear).setVisibility(GONE);
        }

        findViewById(R.id.lock_save).setOnClickListener(v -> {
            String password = mEditNew.getText().toString();
            if (checkOld()) {
                // An empty new password is refused here, so Save never removes the lock; only
                // Clear does.
                if (AppUtils.isEmpty(password) || !password.equals(mEditConfirm.getText().toString())) {
                    AppUtils.showToast(this, getString(R.string.lock_mismatch));
                } else {
                    PasswordLock.setPassword(this, password);
                    AppUtils.showToast(this, getString(R.string.lock_saved));
                    finish();
                }
            }
        });

        findViewById(R.id.lock_clear).setOnClickListener(v -> {
            if (checkOld()) {
                // The empty string is how "no password" is stored; the isEmpty checks read it back
                // that way.
                PasswordLock.setPassword(this, "");
                AppUtils.showToast(this, getString(R.string.lock_cleared));
                finish();
            }
        });
    }

    /** True when no password is set or the current one was typed. */
    public boolean checkOld() {
        String password = PasswordLock.getPassword(this);
        // A wrong password shows its toast here, so callers only act on the boolean.
        if (AppUtils.isEmpty(password) || password.equals(mEditOld.getText().toString())) {
            return true;
        }
        AppUtils.showToast(this, getString(R.string.lock_wrong));
        return false;
    }
}
