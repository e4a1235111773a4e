package valneria.model;

/**
 * A recurring record (cycle_table) or a template (templet_table). Cycle is the frequency position
 * 0-3 (title_cycle1..4); LastUpdateDate is the last date a recurring record was booked.
 */
public class DataCycle {
    public int ID;
    public String Name;
    public String Money;
    public String Date;
    public String EndDate;
    public int KindID;
    public int SubKindID;
    public int AccountID;
    public int ItemID;
    public String Remark;
    public int Type;
    public int Cycle;
    public String PhotoPath;
    public String LatLng;
    public String Address;
    public String Invoice;
    public String Rate;
    public String LastUpdateDate;
    public int Order;
    public String rev5;
    public String rev6;
}
