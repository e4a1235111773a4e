package valneria.model.einvoice;

/**
 * The carrierInvChk answer: code and the invoices of the card.
 */
public class EInvoiceListBean extends EInvoiceAnswer<EInvoiceListBean.DetailsBean> {

    /** One invoice; invDate is yyyyMMdd, amount a whole number. */
    public static class DetailsBean {
        public String invNum;
        public String invDate;
        public String cardType;
        public String cardNo;
        public String sellerName;
        public String sellerBan;
        public String sellerAddress;
        public String amount;
        public String randomNumber;
    }
}
