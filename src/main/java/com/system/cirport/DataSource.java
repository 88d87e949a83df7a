/*
 * Names the two places results are read from; toString returns the lowercase label, which is the
 * same text as the constant's name.
 */
package com.system.cirport;

public enum DataSource
{
    device("device"),
    cloud("cloud");

    private String label;

    //constructor
    DataSource(String label)
    {
        this.label = label;
    }

    //to string
    public String toString()
    {
        return this.label;
    }
}
