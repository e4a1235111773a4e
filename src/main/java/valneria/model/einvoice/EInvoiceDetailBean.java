package valneria.model.einvoice;

import java.util.ArrayList;
import java.util.List;

/**
 * The carrierInvDetail answer: code and the items of one invoice.
 */
public class EInvoiceDetailBean {
    public int code;
    public String msg;
    public List<DetailsBean> details = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    public static class DetailsBean {
        public String description;
        public String quantity;
        public String amount;

        public String getDescription() {
            return description;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getAmount() {
            return amount;
        }
    }
}
