/*
 * Mutable holder for a single int, shared and updated through its public value field.
 */
package sav.outfit;

public class Int1{

public int value;

public Int1(int value){this.value=value;
}

}
