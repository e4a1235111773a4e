package app.setting.ad;

import app.util.invoice.InvoiceParser;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Keeps the details the e-invoice service gives for the scanned invoice; they are saved with the
 * record (i_rev4).
 */
public class InvoiceScanCallback implements InvoiceParser.DetailListener {

	public final ExpenseFragment fragment;
	public final InvoiceParser invoiceParser;

	public InvoiceScanCallback(ExpenseFragment fragment, InvoiceParser invoiceParser) {
		this.fragment = fragment;
		this.invoiceParser = invoiceParser;
	}

	@Override
	public void onDetail(String json) {
		fragment.invoiceJson = json;
	}
}
