package valneria.model;

/**
 * An item_table row.
 */
public class DataItem extends DataBase {
}
