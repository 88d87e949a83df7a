package com.system.cirport;

public enum Member
{
    device("device"),
    cloud("cloud");

    private String label;

    //constructor
    Member(String label)
    {
        this.label = label;
    }

    //to string
    public String toString()
    {
        return this.label;
    }
}
