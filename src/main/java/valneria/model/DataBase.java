package valneria.model;

/**
 * A row of a pick list (account, kind, sub-kind, item): its _id, its title and the name of its
 * drawable (looked up by name, e.g. "k10", "m11").
 */
public class DataBase {
    public int ID;
    public String Title;
    public String Icon;
}
