package app.util.invoice;

import java.util.HashMap;
import java.util.UUID;

import app.api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The left QR code of a Taiwan e-invoice: a 77 character header (number, ROC date yyyMMdd, random
 * code, sales and total amounts in hex, buyer and seller IDs, encryption) followed by
 * ":custom:count:total:encoding" and "name:count:price" per item. invoiceNumber stays null for a
 * text of another shape.
 */
public class InvoiceParser {

    /** Told the invoice's details as the e-invoice service gives them (its JSON). */
    public interface DetailListener {
        void onDetail(String json);
    }

    public String invoiceNumber;
    public String date;
    public String checkCode;
    public String amount;
    public String itemName;
    public String itemCount;
    public String itemPrice;
    public String rawData;
    public String sellerId;
    public String encrypt;

    public InvoiceParser(String qrText) {
        rawData = qrText;
        if (qrText == null || !qrText.matches(
                "(?s)[A-Z]{2}\\d{8}\\d{3}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{4}[0-9A-Fa-f]{16}\\d{16}.{24}.*")) {
            return;
        }
        date = (Integer.parseInt(qrText.substring(10, 13)) + 1911) + "/" + qrText.substring(13, 15) + "/" + qrText.substring(15, 17);
        checkCode = qrText.substring(17, 21);
        amount = String.valueOf(Long.parseLong(qrText.substring(29, 37), 16));
        sellerId = qrText.substring(45, 53);
        encrypt = qrText.substring(53, 77);
        String[] parts = qrText.substring(77).split(":");
        if (parts.length >= 8) {
            itemName = parts[5];
            itemCount = parts[6];
            itemPrice = parts[7];
        }
        invoiceNumber = qrText.substring(0, 10);
    }

    /** Asks the e-invoice service (qryInvDetail by QR code) for the details; the listener hears a code 200 answer. */
    public void setListener(final DetailListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "0.5");
        params.put("type", "QRCode");
        params.put("action", "qryInvDetail");
        params.put("generation", "V2");
        params.put("invNum", invoiceNumber);
        params.put("invDate", date);
        params.put("encrypt", encrypt);
        params.put("sellerID", sellerId);
        params.put("randomNumber", checkCode);
        params.put("UUID", UUID.randomUUID().toString());
        params.put("appID", "YOUR_EINVOICE_APP_ID");
        ApiClient.getInstance().queryInvoiceDetail(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (json.has("code") && json.get("code").getAsInt() == 200) {
                        listener.onDetail(json.toString());
                    }
                }, error -> { });
    }
}
