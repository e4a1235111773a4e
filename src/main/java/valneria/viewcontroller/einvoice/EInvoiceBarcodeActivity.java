/*
 * Shows the card number from CardUtils and a switch tied to EInvoiceHelper's auto-sync setting.
 * The switch starts from the stored value, and each change is saved at once.
 */
package valneria.viewcontroller.einvoice;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import com.lib.valneria.R;

import app.util.einvoice.CardUtils;
import valneria.helper.einvoice.EInvoiceHelper;

/**
 * The stored mobile barcode, with the switch for the automatic e-invoice sync.
 */
public class EInvoiceBarcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einvoice_barcode);
        ((TextView) findViewById(R.id.textBarcode)).setText(CardUtils.getCardNo(this));

        Switch autoSync = findViewById(R.id.switchAutoSync);
        // Set before the listener is attached, so loading the stored value does not write it back.
        autoSync.setChecked(EInvoiceHelper.isAutoSyncBarcodeEnabled(this));
        autoSync.setOnCheckedChangeListener((button, checked) -> EInvoiceHelper.setAutoSyncBarcode(this, checked));
    }
}
