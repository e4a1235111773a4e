package app.model;

/**
 * 訂閱資料: one entry of the server's "serials" ("1" PRO, "2" MAGAZINE), expiry in epoch seconds.
 */
public class SubscribeData {
    public String serialId;
    public String expireTime;
}
