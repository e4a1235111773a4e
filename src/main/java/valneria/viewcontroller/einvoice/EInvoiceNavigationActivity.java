package valneria.viewcontroller.einvoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lib.valneria.R;

/**
 * Shown while no barcode is stored: leads to the registration wizard and returns RESULT_OK once a
 * barcode is bound.
 */
public class EInvoiceNavigationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einvoice_navigation);
        findViewById(R.id.btnRegister).setOnClickListener(
                v -> startActivityForResult(new Intent(this, EInvoiceRegisterActivity.class), 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
