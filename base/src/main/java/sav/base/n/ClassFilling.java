/*
 * Runs VInstance.runFill on its own thread, printing any exception, then requests garbage
 * collection.
 */
package sav.base.n;

class ClassFilling extends Thread {
	VInstance vi;
	ClassFilling(VInstance vi) {
		this.vi = vi;
	}
	public void run() {
		Runtime rt = Runtime.getRuntime();
		try {
			vi.runFill();
		}catch(Exception exc) {
			exc.printStackTrace();
		}
		rt.gc();
	}
}
