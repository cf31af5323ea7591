package sav.parse;

/** Holds an <code>int</code> value.
*/
class Slot {

	/** Creates a new <code>Slot</code> holding the specified
		value.

		@param		v
						the initial value of the Slot.
	*/
	Slot(int v) {
		Expression.checkValue(v);
		value = v;
	}

	/** Returns the current value of the Slot.

		@return		int
						the value inside the Slot.
	*/
	int getValue() {
		return value;
	}

	int value;
}
