/*
 * Holds one on/off flag, false until setOff changes it.
 */
package sav.parse;

/**
 * Switch.
 */
public class Commutator
{
	boolean off;

	public boolean isOff()
	{
		return off;
	}

	public void setOff( boolean b )
	{
		off = b;
	}
}
