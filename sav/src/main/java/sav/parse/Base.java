package sav.parse;

import java.io.IOException;
import java.util.Vector;

import sav.outfit.ZC;

/**
	 * Base represents a path in Sav database
	 * The base is not necessarily exist in the time when
	 * the Base object is created
	 **/
public class Base extends ClassNavigation {

	SourceFile db;

	Base(Session session) {
		db = session.db;
		ass = session.db.tree;
	}

	/**
	 * Returns an absolute PATH representing the current object
	 */
	public String absolutePath() {
		return ass.getPath();
	}

	/**
	 * Returns the navigator used to navigate in the Sav database tree
	 */
	Expression ass() {
		return ass;
	}

	/**
	 * Returns an array of values associated with the attribute, or an empty
	 * array if no such values exists.
	 * @param cat in which category the attribute must have.
	 */
	String[] attrArray(String cspec,String aspec,int cat) throws IOException {
		ass.enter(Session.nameSpec(cspec)).enter(57);
		if (aspec != null) {
			ass.enter(Session.nameSpec(aspec)).enter(56);
		}
		int size = (int) ass.count(cat);
		String[] temp = new String[size];		
		NameSpec current = ass.first(cat);
		int i = 0;
		while ((current != null) && (i != size)) {
			temp[i++] = current.toString();
			current = ass.next(cat);
		}
		ass.reset();
		return temp;
	}

	/**
	 * Returns an array of values associated with the attribute, or an empty
	 * array if no such values exists.
	 */
	public String[] attrArray(String cspec,String aspec) throws IOException {
		return attrArray(cspec,aspec,category);
	}

	/**
	 * Returns the value of the attribute preceding the value specified
	 * by to. If to is null, then returns the last value.
	 * Returns null if the value is not found
	 * @param cspec the container specification
	 * @param aspec the attribute specification
	 * @param to the value which the result value will be found prior to it
	 */
	String attrBack(String cspec,String aspec,String to,int cat) throws IOException {
		NameSpec back;
		ass.enter(Session.nameSpec(cspec)).enter(57);
		ass.enter(Session.nameSpec(aspec)).enter(56);
		if (to == null) {
			back = ass.last(cat);	
		}
		else {
			ass.seek(Session.nameSpec(to));
			back =	ass.previous(cat);
		}
		ass.reset();
		return (back == null ? null : back.toString());
	}

	/**
	 * Returns the value of the attribute preceding the value specified
	 * by to. If to is null, then returns the last value.
	 * Returns null if the value is not found
	 */
	public String attrBack(String cspec,String aspec,String to) throws IOException {
		return attrBack(cspec, aspec, to, category);
	}

	/**
	 * Returns the first value of the Attr Attribute named by the spec
	 * if such value exist.
	 */
	String attrFirst(String cspec,String aspec,int cat) throws IOException {
		ass.enter(Session.nameSpec(cspec)).enter(57);
		ass.enter(Session.nameSpec(aspec)).enter(56);
		NameSpec current = ass.first(cat);
		ass.reset();				
		return (current == null ? null : current.toString());
	}

	/**
	 * Returns the first value of the Attr Attribute named by the spec
	 * if such value exist.
	 */
	public String attrFirst(String cspec,String aspec) throws IOException {
		return attrFirst(cspec,aspec,category);
	}

	/**
	 * Returns the last value of the Attr Attribute named by the spec
	 * if such value exist.
	 */
	String attrLast(String cspec,String aspec,int cat) throws IOException {
		ass.enter(Session.nameSpec(cspec)).enter(57);
		ass.enter(Session.nameSpec(aspec)).enter(56);
		NameSpec current = ass.last(cat);
		ass.reset();		
		return (current == null ? null : current.toString());
	}

	/**
	 * Returns the last value of the Attr Attribute named by the spec
	 * if such value exist.
	 */
	public String attrLast(String cspec,String aspec) throws IOException {
		return attrLast(cspec,aspec,category);
	}

	/**
	 * Returns the value of the attribute of cspec following the value
	 * specified by from. If from is null, then returns the
	 * first value in the Attribute
	 * Returns null if the value is not found
	 * @param cspec the container specification
	 * @param aspec the attribute specification
	 * @param from the value which the result value will be found next to it
	 */
	String attrNext(String cspec,String aspec,String from,int cat) throws IOException {
		NameSpec next;
		ass.enter(Session.nameSpec(cspec)).enter(57);
		ass.enter(Session.nameSpec(aspec)).enter(56);
		if (from == null) {
			next = ass.first(cat);	
		}
		else {
			ass.seek(Session.nameSpec(from));
			next = ass.next(cat);
		}
		ass.reset();
		return (next == null ? null : next.toString());
	}

	/**
	 * Returns the value of the attribute of cspec following the value
	 * specified by from. If from is null, then returns the
	 * first value in the Attribute
	 * Returns null if the value is not found
	 */
	public String attrNext(String cspec,String aspec,String from) throws IOException {
		return attrNext(cspec,aspec,from,category);
	}

	/**
	 * Returns the total number of values associated with the attribute
	 * 0 if no such values exists.
	 */
	int attrSize(String cspec,String aspec,int cat) throws IOException {
		ass.enter(Session.nameSpec(cspec)).enter(57);
		if (aspec != null) {
			ass.enter(Session.nameSpec(aspec)).enter(56);
		}
		int size = (int) ass.count(cat);
		ass.reset();
		return size;
	}

	/**
	 * Returns the total number of values associated with the attribute
	 * 0 if no such values exists.
	 */
	public int attrSize(String cspec,String aspec) throws IOException {
		return attrSize(cspec,aspec,category);
	}

	/**
	 * Returns the first value of the attribute in the term category,
	 * with its enclosing term markers removed.
	 */
	public String attrTerm(String cspec,String aspec) throws IOException {
		String value = attrValue(cspec, aspec, 45);
		if (value == null) {
			return null;
		}
		return value.startsWith("")
			? value.substring(1, value.length() - 1)
			: value;
	}

	/**
	 * Returns the first value of the Attr Attribute named by spec
	 * if such value exist.
	 * @param cat - as current category
	 */
	String attrValue(String cspec,String aspec,int cat) throws IOException {
		ass.enter(Session.nameSpec(cspec)).enter(57);
		ass.enter(Session.nameSpec(aspec)).enter(56);
		NameSpec current = ass.first(cat);
		ass.reset();
		return (current == null ? null : current.toString());
	}

	/**
	 * Returns the first value of the Attr Attribute named by spec
	 * if such value exist.
	 */
	public String attrValue(String cspec,String aspec) throws IOException {
		return attrValue(cspec, aspec, category);
	}

	/**
	 * Returns a holder of values associated with the attribute, or an empty
	 * holder if no such values exists.
	 * @param cat the category of the values
	 */		
	Vector attrValues(String cspec,String aspec,int cat) throws IOException {
		ass.enter(Session.nameSpec(cspec)).enter(57);
		if (aspec != null) {
			ass.enter(Session.nameSpec(aspec)).enter(56);
		}
		int size = (int) ass.count(cat);
		Vector temp = new Vector(size);
		NameSpec current = ass.first(cat);
		while (current != null) {
			temp.add(current.toString());
			current = ass.next(cat);
		}
		ass.reset();
		return temp;
	}

	/**
	 * Returns a holder of values associated with the attribute, or an empty
	 * holder if no such values exists.
	 */		
	public Vector attrValues(String cspec,String aspec) throws IOException {
		return attrValues(cspec, aspec, category);
	}			

	/**
	 * Returns an extension of the current object
	 */
	public BaseExtension be() {
		BaseExtension ext = new BaseExtension(this);
		ext.setCategory(category);
		return ext;
	}

	/**
	 * Closes the underlying navigator
	 */
	public void close() throws IOException {
		ass.closeSource(); 
	}

	/**
	 * Checks if the attribute exists
	 */
	public boolean hasAttr(String attr) throws IOException {
		ass.enter(Session.nameSpec(attr)).enter(57);
		boolean result = ass.hasStarted();
		ass.reset();
		return result;
	}

	/**
	 * Returns the header names of the object referencing by attr attribute
	 */
	public String[] header(String attr) throws IOException {
		NameSpec spec = Session.nameSpec(attr);
		NameSpec top = spec.getLeft();
		ass.enter(Session.nameSpec(lookupKeys[0])).enter(56).enter(top);
		ass.enter(57);
		NameSpec current = ass.firstTerm();			
		if (current == null) {
			ass.reset();
			return new String[0];
		}
		int num = current.computeNumber();
		ass.popState();
		String[] temp = new String[num + 1];
		temp[0] = top.toString();
		ass.enter(56);
		current = ass.firstTerm();
		while (true) {
			if (current == null) {
				break;
			}
			ass.enter(current).enter(57);
			int n = ass.firstTerm().computeNumber();
			ass.popState().popState();
			temp[n] = current.toString();
			current = ass.nextTerm();
			}
		ass.reset();
		return temp;
	}	

	/**
	 * Returns the header size of the object referencing by attr attribute
	 */
	public int headerSize(String attr) throws IOException {
		ass.enter(Session.nameSpec(lookupKeys[1])).enter(56)
			.enter(Session.nameSpec(attr));
		int size = 0;
		if (ass.hasGroup(57)) {
			size = 1;
		}
		else {
			ass.reset();
			return size;
		}
		ass.enter(57);
		ass.enter(Session.nameSpec(lookupKeys[2]));
		NameSpec current = ass.firstTerm();
		ass.reset();
		if (current == null) {
			return size;
		}
		int num = current.computeNumber();
		return num + size;
	}

	static private String[] lookupKeys;

	static {
		lookupKeys = new String[]
			{ decode("").intern(), decode("").intern(), decode("").intern() };
	}

	/**
	 * Reverses the character-wise XOR encoding of a stored key
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 105;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

	/**
	 * Returns true if the object can be modified.
	 */
	public boolean isModifiable() {
		return ass.isWritable();
	}

	/**
	 * Returns the path of the object
	 */
	public String path() {
		return ass.getName();
	}

	/**
	 * Returns the values of the row referenced by attr, ordered by
	 * the header of that row.
	 */
	public String[] row(String attr) throws IOException {
		String[] header = header(attr);
		if (header.length == 0) {
			return new String[0];
		}
		String[] temp = new String[header.length];
		NameSpec as = Session.nameSpec(attr);
		ass.enter(as);
		if (attr.endsWith("")) {
			ass.enter(56);
		}
		if (ass.isEnd() == false) {
			ass.reset();
			return temp;
		}
		temp[0] = Session.nameSpec(attr).getNext().toString();
		ass.enter(57);
		for (int i = 1; i < header.length; i++) {
			String kid = header[i];
			ass.enter(Session.nameSpec(kid)).enter(56);
			StringBuffer t = new StringBuffer();
			NameSpec kidSpec = ass.firstTerm();
			while (kidSpec != null) {
				if (temp[i] == null) {
					temp[i] = kidSpec.toString();
				} else {
					t.append(""
						+ kidSpec.toString());
				}
				kidSpec = ass.nextTerm();
			}
			if (t.length() > 0) {
				temp[i] += t;
			}
			ass.popState().popState();
		}
		ass.reset();
		return temp;
	}

	/**
	 * Returns the row referenced by the 'loc' attribute, using the
	 * given headers instead of the header stored in the database.
	 * 
	 * @param loc the row specification
	 * @param headers the column names to read
	 * @exception IOException
	 */
	public String[] row(String loc, String[] headers) throws IOException {
		if (headers.length == 0) {
			return new String[0];
		}
		String[] temp = new String[headers.length];
		NameSpec as = Session.nameSpec(loc);
		ass.enter(as);
		if (loc.endsWith("")) {
			ass.enter(56);
		}
		if (ass.isEnd() == false) {
			ass.reset();
			return temp;
		}
		String classValue = ZC.classValue(loc, headers[0]);
		if (classValue != null) {
			temp[0] = classValue;
		}
		ass.enter(57);
		for (int i = 1; i < headers.length; i++) {
			String kid = headers[i];
			ass.enter(Session.nameSpec(kid)).enter(56);
			NameSpec kidSpec = ass.firstTerm();
			StringBuffer t = new StringBuffer();
			while (kidSpec != null) {
				if (temp[i] == null) {
					temp[i] = kidSpec.toString();
				} else {
					t.append("" + kidSpec.toString());
				}
				kidSpec = ass.nextTerm();
			}
			if (t.length() > 0) {
				temp[i] += t;
			}
			ass.popState().popState();
		}
		ass.reset();
		return temp;
	}
}
