/*
 * Sends status messages to a StatusBar, shortening long ones to their last characters behind
 * "..."; flush clears the bar.
 */
package sav.base.i;

import java.beans.PropertyVetoException;

import sav.parse.Status;

import symantec.itools.awt.StatusBar;

/**
 *Status
 */
public
class DataBaseBar extends Status
	{
	StatusBar sb;
	DataBaseBar(StatusBar _sb)
		{
		sb = _sb;
		}
	public void
	println(String s)
		{
		// Keeps the text at 40 characters at most: a 50-character message gives dif 13, leaving
		// its last 37 characters after "...".
		if (s.length() > 40)
			{
			int dif = s.length() - 40 + 3;
			s = new StringBuffer("...").append(s.substring(dif)).toString();
			}
		// A vetoed text change is ignored, so the bar keeps its previous text.
		try{
			sb.setStatusText(s);
			}
		catch (PropertyVetoException e) {}
		}
	public void
	flush() {sb.clear();}
	}
