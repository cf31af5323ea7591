/*
 * Shows line-status output as the given dialog's title instead of printing it. Each clear adds
 * getNumber() to a running sum, and takeSum returns that sum and resets it to zero.
 */
package sav.base.n;

import java.awt.Dialog;

import sav.parse.LineStatus;

public class DataLineTitle extends LineStatus {
	Dialog dialog;
	int sum;
	public DataLineTitle(Dialog dialog) {
		this(dialog, 1);
	}	
	public DataLineTitle(Dialog dialog, int logInterval) {
		this.dialog = dialog;
		this.setLogInterval(logInterval);
	}
	public void println(String s) {
		dialog.setTitle(s);
	}
	public void flush() {
	}
	public void clear() {
		sum += getNumber();
		super.clear();
	}
	int takeSum() {
		int s = sum;
		sum =0;
		return s;
	}
}
