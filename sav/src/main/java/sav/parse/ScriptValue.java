/*
 * Wraps either a literal parsed from text or an object owned by an ObjectStore and named by an id.
 * Store-backed values are read from and written to per-id files with Java serialization, and save
 * and delete tie those files to the store's reference counts. Constructor calls, method calls,
 * field reads and property listings use reflection on the store's class. Their arguments are
 * resolved either as references through the store's MemberCache or as literals, and their results
 * are written into an Expression.
 */
package sav.parse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sav.exception.POException;

class ScriptValue {
	ObjectStore store;
	String name;
	boolean dirty;
	Object value;
	/**
	 * Marks text that refers to a stored object; resolve, toString and checkStore join it to the
	 * rest with a space.
	 */
	static String prefix = decode(xorChars(""));
	private static String[] strings;

	static {
		// By use: 0 is the data file suffix, 1 and 2 the false and true words, 3 the class/id
		// separator, 4 the getter prefix, 5 a property name to skip, 6 an error message head, and
		// 7 the method name used by call.
		strings = (new String[] {
			(decode(xorChars(""))),
			(decode(xorChars(""))), (decode(xorChars(""))),
			(decode(xorChars(""))), (decode(xorChars(""))),
			(decode(xorChars(""))), (decode(xorChars(""))),
			(decode(xorChars("")))
		});
	}

	/**
	 * findMethod fills argTypes and methodName before calling searchMethod, which fills
	 * searchTypes in place while it searches.
	 */
	Class argTypes[];
	Class searchTypes[];
	String methodName;
	/**
	 * Builds a literal with no store. It tries Integer, then Double; e.g. "42" becomes Integer 42
	 * and "4.2" a Double. Text that parses as neither is stored as a String after the branch
	 * below, and name keeps the original text.
	 */
	ScriptValue(String value) {
		this.name = value;
		try {
			this.value = new Integer(value);
			return;
		}
		catch(NumberFormatException _ex) { }
		try {
			this.value = new Double(value);
			return;
		}
		catch(NumberFormatException _ex) { }
		if(value.startsWith("")) {
			value = value.substring(1, value.length() - 1);
		}
		else if(value.equalsIgnoreCase(strings[2])) {
			this.value = new Boolean(true);
			return;
		}
		else if(value.equalsIgnoreCase(strings[1])) {
			this.value = new Boolean(false);
			return;
		}
		this.value = value;
	}

	/**
	 * Wraps a newly registered object. It is marked dirty so that the first save writes its file.
	 */
	ScriptValue(ObjectStore store, String name, Object value) {
		this(store);
		this.name = name;
		this.value = value;
		dirty = true;
	}

	/**
	 * Deserializes the value from the file named by the id plus the data suffix; a missing file
	 * throws FileNotFoundException.
	 */
	ScriptValue(ObjectStore store, String name) throws Exception {
		this(store);
		this.name = name;
		File file = new File(store.dir, name + strings[0]);
		FileInputStream fis = new FileInputStream(file);
		try {
			ObjectInputStream is = new ObjectInputStream(fis);
			value = is.readObject();
			is.close();
		}
		finally {
			fis.close();
		}
	}

	/**
	 * Used for the root, which has no name and no value.
	 */
	ScriptValue(ObjectStore store) {
		this.store = store;
	}

	/**
	 * Looks up a public constructor by exact argument types, with no superclass search, creates
	 * the object and appends its reference name from the member cache.
	 */
	void construct(String args[], Expression textEl) throws Exception {
		checkStore();
		int nArgs = args.length;
		ScriptValue argValues[] = new ScriptValue[nArgs];
		for(int i = 0; i < nArgs; i++)
			argValues[i] = resolve(args[i]);

		Class argTypes[] = new Class[nArgs];
		for(int i = 0; i < nArgs; i++)
			argTypes[i] = argValues[i].getType();

		Constructor constr = store.type.getConstructor(argTypes);
		Object argObjects[] = new Object[nArgs];
		for(int i = 0; i < nArgs; i++)
			argObjects[i] = argValues[i].getValue();

		Object newValue = constr.newInstance(argObjects);
		String newName = store.context.resolveOf(newValue).toString();
		textEl.appendName(new NameSpec(newName, ' '));
	}

	synchronized void call(String argText[], Expression output) throws Exception {
		// The root constructs a new object; any other value invokes the method named by
		// strings[7].
		if(this == store.root) {
			construct(argText, output);
		}
		else {
			invokeMethod(strings[7], argText, output);
		}
	}

	synchronized void writeField(String fieldName, Expression output) throws Exception {
		checkStore();
		// Reads a public field from the wrapped value; a null result writes nothing.
		Field field = store.type.getField(fieldName);
		Object object = field.get(value);
		if(object == null) {
			return;
		}
		else {
			writeValue(object, output);
			return;
		}
	}

	/**
	 * Resolves arguments like construct, but findMethod also accepts superclass parameter types. A
	 * non-null result is written, and the value is marked dirty after every successful call,
	 * because the call may have changed it.
	 */
	synchronized void invokeMethod(String methodName, String args[], Expression textEl) throws Exception {
		checkStore();
		int nArgs = args.length;
		ScriptValue argValues[] = new ScriptValue[nArgs];
		for(int i = 0; i < nArgs; i++)
			argValues[i] = resolve(args[i]);

		Class argTypes[] = new Class[nArgs];
		for(int i = 0; i < nArgs; i++)
			argTypes[i] = argValues[i].getType();

		Method method = findMethod(methodName, argTypes);
		Object argObjects[] = new Object[nArgs];
		for(int i = 0; i < nArgs; i++)
			argObjects[i] = argValues[i].getValue();

		Object result = method.invoke(value, argObjects);
		if(result != null) {
			writeValue(result, textEl);
		}
		dirty = true;
	}

	Object getValue() {
		// With no value, the Class object becomes the invoke target; static methods ignore the
		// target.
		return value == null ? store.type : value;
	}

	ScriptValue resolve(String name) throws Exception {
		String id = prefix + " ";
		// Text starting with the prefix and a space names a stored object resolved by the member
		// cache; any other text becomes a literal.
		if(name.startsWith(id)) {
			return store.context.resolve(name);
		}
		else {
			return new ScriptValue(name);
		}
	}

	synchronized void delete() throws Exception {
		// The data file is deleted only when decRef reports that the count dropped to zero.
		if(!store.decRef(name)) {
			return;
		}
		else {
			File file = new File(store.dir, name + strings[0]);
			file.delete();
			return;
		}
	}

	synchronized void save(boolean newRef) throws Exception {
		// An unnamed value such as the root is never saved. A new reference raises the count even
		// if the value is clean, but only a dirty value is serialized and then marked clean.
		if(name == null) {
			return;
		}
		if(newRef) {
			store.incRef(name);
		}
		if(!dirty) {
			return;
		}
		File file = new File(store.dir, name + strings[0]);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(value);
			os.close();
		}
		finally {
			fos.close();
		}
		dirty = false;
	}

	Method findMethod(String methodName, Class argTypesA[]) throws Exception {
		NoSuchMethodException found = null;
		Method result = null;
		try {
			// An exact public method match is tried first. The original NoSuchMethodException is
			// rethrown when neither this nor the superclass search finds a method.
			result = store.type.getMethod(methodName, argTypesA);
		}
		catch(NoSuchMethodException ex) {
			found = ex;
		}
		if(result != null) {
			return result;
		}
		int len = argTypesA.length;
		// With no arguments there are no other parameter types to try.
		if(len == 0) {
			throw found;
		}
		this.methodName = methodName;
		argTypes = new Class[len];
		for(int i = 0; i < len; i++)
			argTypes[i] = argTypesA[i];

		searchTypes = new Class[len];
		result = searchMethod(0);
		if(result != null) {
			return result;
		}
		else {
			throw found;
		}
	}

	// Tries every combination of argument superclasses until a matching method is found
	Method searchMethod(int index) {
		Class typ;
		// Searches depth first: each type from the argument's own class up to Object is fixed at
		// this position, and later positions are tried before this one moves up. E.g. (Integer)
		// tries Integer, Number, Object. Primitives and interfaces have no superclass, so only the
		// type itself is tried.
		for(typ = argTypes[index]; typ != null; typ = typ.getSuperclass()) {
			searchTypes[index] = typ;
			Method result;
			// At the last position a failed lookup moves on to the next superclass.
			if(index == searchTypes.length - 1) {
				try {
					result = store.type.getMethod(methodName, searchTypes);
					return result;
				}
				catch(Exception _ex) {
					continue;
				}
			}
			result = searchMethod(index + 1);
			if(result != null) {
				return result;
			}
		}

		return null;
	}

	void writeValue(Object object, Expression textEl) throws IOException, Exception {
		// Strings and booleans are appended as plain names and numbers as a numeric NameSpec; any
		// other object is appended as a reference name from the member cache.
		if(object instanceof String) {
			textEl.appendName((String) object);
		}
		else if((object instanceof Integer) || (object instanceof Double)) {
			textEl.appendName(new NameSpec(object.toString(), true));
		}
		else if(object instanceof Boolean) {
			textEl.appendName(object.toString());
		}
		else {
			String name = store.context.resolveOf(object).toString();
			textEl.appendName(new NameSpec(name, ' '));
		}
	}

	void writePlain(Object object, Expression textEl) throws IOException, Exception {
		// Unlike writeValue, never turns an object into a reference; anything that is not a number
		// is written through toString.
		if((object instanceof Integer) || (object instanceof Double)) {
			textEl.appendName(new NameSpec(object.toString(), true));
		}
		else {
			textEl.appendName(object.toString());
		}
	}

	/**
	 * Writes each non-null public field, then each non-null result of a no-argument method whose
	 * name starts with strings[4], as a name followed by its value. Reflection and security
	 * failures are ignored, but IOException from writing propagates.
	 */
	synchronized void writeProperties(Expression textEl) throws IOException {
		String name = null;
		Object value = null;
		Field fields[] = new Field[0];
		Method methods[] = new Method[0];
		try {
			fields = store.type.getFields();
		}
		catch(SecurityException _ex) { }
		try {
			methods = store.type.getMethods();
		}
		catch(SecurityException _ex) { }
		for(int i = 0; i < fields.length; i++) {
			name = fields[i].getName();
			value = null;
			try {
				value = fields[i].get(this.value);
			}
			catch(Exception _ex) { }
			if(value == null) {
				continue;
			}
			textEl.addName(name);
			textEl.enter(56);
			try {
				writePlain(value, textEl);
			}
			catch(IOException ioex) {
				throw ioex;
			}
			catch(Exception _ex) { }
			textEl.popState();
			textEl.popState();
		}

		Object params[] = new Object[0];
		for(int i = 0; i < methods.length; i++) {
			name = methods[i].getName();
			if(!name.startsWith(strings[4])) {
				continue;
			}
			// Drops the first three characters and lowercases the whole rest of the name, not just
			// its first letter.
			name = name.substring(3);
			if(name.length() == 0) {
				continue;
			}
			name = name.toLowerCase();
			if(name.equals(strings[5]) || (methods[i].getParameterTypes().length != 0)) {
				continue;
			}
			value = null;
			try {
				value = methods[i].invoke(this.value, params);
			}
			catch(Exception _ex) { }
			if(value == null) {
				continue;
			}
			textEl.addName(name);
			textEl.enter(56);
			try {
				writePlain(value, textEl);
			}
			catch(IOException ioex) {
				throw ioex;
			}
			catch(Exception _ex) { }
			textEl.popState();
			textEl.popState();
		}

	}

	void checkStore() throws Exception {
		// A store without a class name cannot construct, call or read fields, so a POException
		// naming the prefix and value name is thrown instead.
		if(store.className == null) {
			throw new POException(strings[6] + prefix + " " + name + "");
		}
		else {
			return;
		}
	}

	public String toString() {
		// Literals and classless stores print the bare name, an unnamed value prints the prefix
		// and class, and other values also append strings[3] and the id.
		if(store == null || store.className == null) {
			return name;
		}
		if(name == null) {
			return prefix + " " + store.className;
		}
		else {
			return prefix + " " + store.className + strings[3] + name;
		}
	}

	Class getType() {
		// Literals map Integer, Double and Boolean to primitive types, so getConstructor and
		// getMethod match primitive parameters; e.g. "3" matches an int parameter, not Integer.
		if(store == null) {
			if(value instanceof Integer) {
				return Integer.TYPE;
			}
			if(value instanceof Double) {
				return Double.TYPE;
			}
			if(value instanceof Boolean) {
				return Boolean.TYPE;
			}
			else {
				return value.getClass();
			}
		}
		// A store-backed value with a null value reports java.lang.Class, and otherwise the
		// store's class.
		if(value == null) {
			return store.type.getClass();
		}
		else {
			return store.type;
		}
	}

	// Single-character strings get their only character masked before decoding
	private static char[] xorChars(String name) {
		char chars[] = name.toCharArray();
		if(chars.length == 0) {
			return chars;
		}
		int length;
		// Inputs of two or more characters return unchanged; a single-character input exits the
		// loop after one pass and is masked below.
		do {
			length = chars.length;
			if(length >= 2) {
				return chars;
			}
		} while(length == 0);
		chars[0] = (char)(chars[0] ^ 0x16);
		return chars;
	}

	/**
	 * XORs the passed array in place with a mask that cycles every five positions and returns the
	 * interned string.
	 */
	private static String decode(char chars[]) {
		if(chars.length == 0) {
			return "";
		}
		int i = 0;
		do {
			int mask = 0;
			switch(i % 5) {
			case 0:
				mask = 22;
				break;

			case 1:
				mask = 100;
				break;

			case 2:
				mask = 120;
				break;

			case 3:
				mask = 115;
				break;

			default:
				mask = 22;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while(i < chars.length);

		return (new String(chars)).intern();
	}

}
