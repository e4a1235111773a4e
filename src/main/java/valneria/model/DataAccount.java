package valneria.model;

/**
 * An acc_table row: balance (accMoney) and exchange rate as text.
 */
public class DataAccount extends DataBase {
    public String Money;
    public String Rate;
}
