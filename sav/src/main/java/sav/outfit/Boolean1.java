/*
 * Wraps one boolean in a public, mutable field, so holders of the object can change it.
 */
package sav.outfit;

public class Boolean1
{
public boolean value;


public Boolean1(boolean value)
{
	this.value = value;
}
}
