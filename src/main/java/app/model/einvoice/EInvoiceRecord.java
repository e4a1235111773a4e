/*
 * Holds one e-invoice as plain fields. fromDetail fills it from an EInvoiceListBean detail,
 * copying the number, random number, amount, seller and card fields and rewriting the date.
 */
package app.model.einvoice;

import valneria.model.einvoice.EInvoiceListBean;

/**
 * One synced e-invoice on its way into rec_table; invDate is yyyy/MM/dd.
 */
public class EInvoiceRecord {
    public String cardType;
    public String cardNo;
    public String cardEncrypt;
    public String invNum;
    public String invDate;
    /**
     * Starts as an empty string rather than null.
     */
    public String recordKey = "";
    public String randomNumber;
    public String amount;
    public String sellerBan;
    public String sellerName;
    public String sellerAddress;
    public String carrierType;
    public String carrierId;
    public String remark;
    public String detailJson;

    public static EInvoiceRecord fromDetail(EInvoiceListBean.DetailsBean detail) {
        EInvoiceRecord record = new EInvoiceRecord();
        String date = detail.invDate;
        record.invNum = detail.invNum;
        // The detail's date must be at least eight characters of "yyyyMMdd"; for example,
        // "20240115" becomes "2024/01/15". A shorter or null date throws.
        record.invDate = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
        record.randomNumber = detail.randomNumber;
        record.amount = detail.amount;
        record.sellerBan = detail.sellerBan;
        record.sellerName = detail.sellerName;
        record.sellerAddress = detail.sellerAddress;
        // The detail's card type and number go into carrierType and carrierId, while cardType,
        // cardNo, cardEncrypt, remark and detailJson stay null here.
        record.carrierType = detail.cardType;
        record.carrierId = detail.cardNo;
        return record;
    }
}
