/*
 * Stand-in for the JD-style address selector's County: one level of a picked region.
 */
package chihane.jdaddressselector.model;

public class County {
    public int id;
    public String name;
}
