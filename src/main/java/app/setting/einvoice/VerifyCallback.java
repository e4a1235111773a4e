package app.setting.einvoice;

import valneria.helper.einvoice.EInvoiceHelper;
import valneria.viewcontroller.einvoice.EInvoiceRegisterActivity;

import app.common.AppUtils;

/**
 * Step 3 of the registration: a bound barcode is stored with its verify code (the SMS code) where
 * CardUtils reads them; otherwise the server's message is shown.
 */
public class VerifyCallback implements EInvoiceHelper.BindCallback {

    public final EInvoiceRegisterClickListener listener;

    public VerifyCallback(EInvoiceRegisterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean ok, String data) {
        EInvoiceRegisterActivity activity = listener.activity;
        EInvoiceRegisterActivity.hideProgress(activity);

        if (ok) {
            AppUtils.putString(activity, "keyMobileCode", data);
            AppUtils.putString(activity, "keyVerifyCode", activity.verifyCode);
            activity.onBound();
        } else {
            AppUtils.showMessage(activity, data);
        }
    }
}
