package valneria.model;

/**
 * A kind_table row.
 */
public class DataKind extends DataBase {
}
