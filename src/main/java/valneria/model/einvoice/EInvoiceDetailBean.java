/*
 * Holds a detail answer: the code and list from EInvoiceAnswer, where each item keeps its
 * description, quantity and amount as text.
 */
package valneria.model.einvoice;

/**
 * The carrierInvDetail answer: code and the items of one invoice.
 */
public class EInvoiceDetailBean extends EInvoiceAnswer<EInvoiceDetailBean.DetailsBean> {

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
