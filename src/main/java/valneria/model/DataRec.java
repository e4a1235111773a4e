package valneria.model;

/**
 * A rec_table row. Type 1 is an expense, 2 an income; Invoice is "number,check"; LatLng is
 * "lat , lon" (or "" / "0,0"); rev5 and rev6 are the store and the pay method.
 */
public class DataRec {
    public int ID;
    public String Money;
    public String Date;
    public int KindID;
    public int SubKindID;
    public int AccountID;
    public int ItemID;
    public String Remark;
    public String PhotoPath;
    public String Invoice;
    public String LatLng;
    public String Address;
    public String InvoiceJson;
    public String rev5;
    public String rev6;
    public int Type;
}
