/*
 * Stand-in for the JD-style address selector's Province: one level of a picked region.
 */
package chihane.jdaddressselector.model;

public class Province {
    public int id;
    public String name;
}
