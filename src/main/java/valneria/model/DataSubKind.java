package valneria.model;

/**
 * A kinds_table row, under the kind KindID.
 */
public class DataSubKind extends DataBase {
    public int KindID;
}
