/*
 * Runs a three-step registration form with a single input field. registerStep, which starts at 1,
 * decides the hint and the keyboard that showStep sets. The confirm button's
 * EInvoiceRegisterClickListener handles each step and drives this activity through the static
 * helpers, which advance the step, clear the input, show or hide progress, and show alerts.
 * onBound ends the flow with RESULT_OK.
 */
package valneria.viewcontroller.einvoice;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.valneria.R;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.ProgressUtils;
import app.setting.einvoice.EInvoiceRegisterClickListener;
import app.util.tracking.ToastHelper;

/**
 * The mobile barcode wizard: 1 phone, 2 email (applies for the barcode), 3 the SMS verify code
 * (binds it). A bound barcode returns RESULT_OK.
 */
public class EInvoiceRegisterActivity extends Activity {

    /**
     * Counts from 1: showStep subtracts 1 to index einv_register_steps, so the value must stay
     * within that array.
     */
    public int registerStep = 1;
    public TextView textStep;
    public EditText inputEdit;
    public String phoneNumber;
    public String email;
    public String verifyCode;
    public boolean isReapply = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einvoice_register);
        textStep = findViewById(R.id.textStep);
        inputEdit = findViewById(R.id.inputEdit);
        findViewById(R.id.btnConfirm).setOnClickListener(new EInvoiceRegisterClickListener(this));
        showStep();
    }

    /** The hint and the keyboard of the current step. */
    public void showStep() {
        textStep.setText(getResources().getStringArray(R.array.einv_register_steps)[registerStep - 1]);
        // Step 2 takes an email address; steps 1 and 3 take digits only.
        inputEdit.setInputType(registerStep == 2
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_NUMBER);
    }

    /** The barcode is stored: the caller then opens the barcode screen. */
    public void onBound() {
        setResult(RESULT_OK);
        finish();
    }

    public static void clearInput(EInvoiceRegisterActivity activity) {
        activity.inputEdit.setText("");
    }

    public static void onPhoneConfirmed(EInvoiceRegisterActivity activity) {
        ToastHelper.logEvent(activity, "手機條碼-輸入手機號碼");
    }

    public static void nextStep(EInvoiceRegisterActivity activity) {
        // There is no upper bound here, so the caller must not advance past the last step;
        // showStep indexes the array with this value.
        activity.registerStep++;
        activity.showStep();
    }

    public static void showProgress(EInvoiceRegisterActivity activity, String message) {
        ProgressUtils.show(activity, message);
    }

    public static void hideProgress(EInvoiceRegisterActivity activity) {
        // Dismissal is posted to the main thread, so this can be called from a background
        // callback. showProgress, by contrast, calls ProgressUtils.show directly on the calling
        // thread.
        AppUtils.runOnMainThread(ProgressUtils::dismiss);
    }

    public static void removeInputUnderline(EInvoiceRegisterActivity activity) {
        // A null background removes the EditText's default background, underline included.
        activity.inputEdit.setBackground(null);
    }

    public static void showApplyFailed(EInvoiceRegisterActivity activity) {
        DialogHelper.showAlert(activity, activity.getString(R.string.alert_title), activity.getString(R.string.einv_apply_failed));
    }

    public static void showConnectionError(EInvoiceRegisterActivity activity) {
        DialogHelper.showAlert(activity, activity.getString(R.string.alert_title), activity.getString(R.string.msg_err_openlink));
    }
}
