package sav.parse;

import java.util.Vector;

class ObjectIndex {
	Vector objects;
	Vector ids;
	private final ObjectStore os;

	ObjectIndex(ObjectStore store) {
		os = store;
		objects = new Vector();
		ids = new Vector();
	}
}
