package valneria.model.einvoice;

import java.util.ArrayList;
import java.util.List;

/**
 * The carrierInvChk answer: code, msg and the invoices of the card.
 */
public class EInvoiceListBean {
    public int code;
    public String msg;
    public List<DetailsBean> details = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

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
