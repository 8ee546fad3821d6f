/*
 * Stand-in for the JD-style address selector's City: one level of a picked region.
 */
package chihane.jdaddressselector.model;

public class City {
    public int id;
    public String name;
}
