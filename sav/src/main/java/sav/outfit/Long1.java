/*
 * Mutable holder for a single long, shared and updated through its public value field.
 */
package sav.outfit;

public class Long1{

public long value;

public Long1(long value){this.value=value;
}

}
