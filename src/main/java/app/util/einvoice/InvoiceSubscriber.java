/*
 * Takes the per-invoice results of a sync stream and feeds the counters of the shared
 * EInvoiceHelper: each true raises the success count and each false the fail count. On error one
 * extra failure is counted before finishSync, so the broken stream itself shows as a failure.
 */
package app.util.einvoice;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import valneria.helper.einvoice.EInvoiceHelper;

/**
 * Counts the saved and the failed invoices of a sync; the sync ends on completion and on error.
 */
public class InvoiceSubscriber implements Observer<Boolean> {

    public final EInvoiceHelper helper;

    public InvoiceSubscriber(EInvoiceHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Boolean saved) {
        if (saved) {
            EInvoiceHelper.incrementSuccessCount(helper);
        } else {
            EInvoiceHelper.incrementFailCount(helper);
        }
    }

    @Override
    public void onError(Throwable e) {
        EInvoiceHelper.setFailCount(helper, helper.failCount + 1);
        EInvoiceHelper.finishSync(helper);
    }

    @Override
    public void onComplete() {
        EInvoiceHelper.finishSync(helper);
    }
}
