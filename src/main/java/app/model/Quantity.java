/*
 * Plain holder of a count and an amount, both zero until set.
 */
package app.model;

public class Quantity {

    public int    count;
    public double amount;

}
