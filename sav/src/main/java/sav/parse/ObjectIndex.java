/*
 * Holds two parallel vectors that pair objects with the id strings assigned to them.
 */
package sav.parse;

import java.util.Vector;

class ObjectIndex {
	Vector objects;
	Vector ids;
	private final ObjectStore store;

	ObjectIndex(ObjectStore store) {
		this.store = store;
		objects = new Vector();
		ids = new Vector();
	}
}
