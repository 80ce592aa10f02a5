/*
 * Records one variable occurrence: its source offsets from start to end, its name, and whether it
 * is assigned.
 */
package com.bellavel.storm.parser;

public class VariableParts {

    public int start;
    public int end;
    String name;
    String newName;
    boolean assignment = false;

    @Override
    public String toString() {
        return name + "[" + start + "]";
    }

}
