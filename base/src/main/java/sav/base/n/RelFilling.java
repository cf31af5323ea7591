/*
 * Runs VRelation.runFill with the prepared statement on its own thread, printing any exception,
 * then requests garbage collection.
 */
package sav.base.n;

class RelFilling extends Thread {
	VRelation vr;
	String s;
	RelFilling(VRelation vr, String s) {
		this.vr = vr;
		this.s=s;
	}
	public void run() {
		Runtime rt = Runtime.getRuntime();
		try {
			vr.runFill(s);
		}catch(Exception exc) {
			exc.printStackTrace();
		}
		rt.gc();
	}
}
