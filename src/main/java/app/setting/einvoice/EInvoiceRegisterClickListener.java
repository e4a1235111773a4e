/*
 * Drives one button through the three steps of the mobile barcode registration screen, using the
 * activity's registerStep to choose the step. Step 1 checks and stores the phone number. Step 2
 * checks the email and applies for a barcode with the phone and email. Step 3 sends the
 * verification code to bind the phone. Results from the service update the shared state on the
 * activity and move it to the next step.
 */
package app.setting.einvoice;

import android.view.View;

import valneria.helper.einvoice.EInvoiceHelper;
import valneria.viewcontroller.einvoice.EInvoiceRegisterActivity;

import app.common.AppUtils;

public class EInvoiceRegisterClickListener implements View.OnClickListener {

    public final EInvoiceRegisterActivity activity;

    public EInvoiceRegisterClickListener(EInvoiceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A registerStep outside 1 to 3 makes the tap do nothing.
        switch (activity.registerStep) {
            case 1: // 手機號碼一階段
                if (AppUtils.isValidPhone(activity.inputEdit.getText().toString())) {
                    activity.phoneNumber = activity.inputEdit.getText().toString();
                    // The input is cleared before moving on, because the same edit box is reused
                    // for the next step's entry.
                    EInvoiceRegisterActivity.clearInput(activity);
                    EInvoiceRegisterActivity.onPhoneConfirmed(activity);
                    EInvoiceRegisterActivity.nextStep(activity);
                } else {
                    AppUtils.showToast(activity, "請確認手機號碼輸入格式是否正確");
                }
                break;

            case 2: // Email二階段
                if (AppUtils.isEmailValid(activity.inputEdit.getText().toString())) {
                    activity.email = activity.inputEdit.getText().toString(); // 暫存輸入的Email
                    EInvoiceRegisterActivity.showProgress(activity, "正在向財政部申請手機條碼...");
                    EInvoiceHelper mHelper = new EInvoiceHelper(activity);
                    // The callback hides the progress first, so the progress is dismissed whatever
                    // the outcome.
                    mHelper.applyBarcode(activity.phoneNumber, activity.email, (success, response) -> {
                        EInvoiceRegisterActivity.hideProgress(activity);
                        String statusCode;
                        // A null response is treated as status "-1", which shows the connection
                        // error dialog.
                        if (response != null) {
                            statusCode = response.get("statusCode").getAsString();
                        } else {
                            statusCode = "-1";
                        }

                        // A success, or status 402 even when success is false, both advance to the
                        // verification step. Status 403 or 406 shows the apply-failed view. Any
                        // other failing code only hides the progress and leaves the user on this
                        // step.
                        if (success || statusCode.equals("402")) {
                            EInvoiceRegisterActivity.clearInput(activity);
                            activity.isReapply = false;
                            EInvoiceRegisterActivity.removeInputUnderline(activity); // 拿掉EditText底線
                            EInvoiceRegisterActivity.nextStep(activity); // 進入下一步
                        } else if (statusCode.equals("403") || statusCode.equals("406")) {
                            EInvoiceRegisterActivity.showApplyFailed(activity);
                        } else if(statusCode.equals("-1")) {
                            EInvoiceRegisterActivity.showConnectionError(activity); // 顯示連線錯誤彈窗
                        }
                    });
                } else {
                    AppUtils.showToast(activity, "請確認Email輸入格式是否正確");
                }

                break;
            case 3: // 三階段
                // The code must be longer than 3 characters, so "1234" is sent while "123" is
                // ignored with no message. The result is handled by VerifyCallback, which is given
                // this listener.
                if (activity.inputEdit.getText().toString().length() > 3) {
                    activity.verifyCode = activity.inputEdit.getText().toString();
                    EInvoiceRegisterActivity.showProgress(activity, "與財政部驗證中...");
                    EInvoiceHelper mHelper = new EInvoiceHelper(activity);
                    mHelper.bindMobile(activity, activity.phoneNumber, activity.verifyCode, new VerifyCallback(this));
                }

                break;
        }
    }
}
