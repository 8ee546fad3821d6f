/*
 * Stand-in for the JD-style address selector's Street: one level of a picked region.
 */
package chihane.jdaddressselector.model;

public class Street {
    public int id;
    public String name;
}
