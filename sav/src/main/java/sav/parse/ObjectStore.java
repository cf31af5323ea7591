/*
 * Assigns ids to objects of one class and caches their ScriptValue wrappers by id, under a
 * directory below the cache root. It also keeps a file of reference counts, with the live count in
 * the first int and one int per id after it. refFor registers new objects, lookup loads or reuses
 * values by id, and incRef and decRef keep the count file in step. The count file is read at
 * construction when it exists; otherwise incRef creates it through open.
 */
package sav.parse;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Stack;

class ObjectStore {
	long lastId;
	String className;
	Stack freeIds;
	Hashtable valuesByName;
	Hashtable holdersByObject;
	ScriptValue root;
	MemberCache context;
	File dir;
	RandomAccessFile index;
	Class type;
	int liveCount;
	static final int VERSION = 3;
	private static String accessMode;
	static final String dataFileName;
	static final String countFileName;

	static {
		String decoded[] = {
			(decode("")), (decode("")), (decode(""))
		};
		accessMode = decoded[0];
		dataFileName = decoded[1];
		countFileName = decoded[2];
	}

	ObjectStore(MemberCache cache, String typeName) throws Exception {
		valuesByName = new Hashtable();
		holdersByObject = new Hashtable();
		context = cache;
		className = typeName;
		valuesByName = new Hashtable();
		holdersByObject = new Hashtable();
		freeIds = new Stack();
		// Spaces in the type name become path separators for the directory and dots for the class
		// name, e.g. "a b C" gives directory a/b/C and class a.b.C.
		String path = typeName.replace(' ', File.separatorChar);
		dir = new File(cache.root, path);
		File file = new File(dir, countFileName);
		if(file.exists()) {
			load(file);
		}
		path = typeName.replace(' ', '.');
		// An unknown class makes Class.forName throw, so construction fails.
		type = Class.forName(path);
		root = new ScriptValue(this);
	}

	void open() throws Exception {
		dir.mkdirs();
		File file = new File(dir, countFileName);
		index = new RandomAccessFile(file, accessMode);
		// The file pointer starts at 0, so this writes the live-count header.
		index.writeInt(liveCount);
	}

	// The index file holds the live count followed by one reference count per id
	void load(File path) throws Exception {
		index = new RandomAccessFile(path, accessMode);
		long size = index.length();
		// An empty file only gets the current live count written as its header, and no ids are
		// read.
		if(size == 0) {
			index.writeInt(liveCount);
			return;
		}
		liveCount = index.readInt();
		// Each slot is four bytes and slot 0 is the header, so a 20-byte file gives lastId 4.
		lastId = index.length() / 4 - 1;
		if(lastId <= liveCount) {
			return;
		}
		// Each id from 1 to lastId whose count slot at byte id*4 is zero becomes a free id, pushed
		// in ascending order.
		for(long id = 1L; id <= lastId; id++) {
			index.seek(id << 2);
			if(index.readInt() == 0) {
				freeIds.push(Long.toString(id));
			}
		}

	}

	synchronized String nextId() throws Exception {
		// Free ids are taken from the bottom of the stack, so the lowest recorded id is reused
		// first. A new id one past lastId is issued only when none are free.
		if(!freeIds.empty()) {
			String freeId = (String)freeIds.firstElement();
			freeIds.removeElementAt(0);
			return freeId;
		}
		else {
			return Integer.toString((int) ++lastId);
		}
	}

	synchronized ScriptValue refFor(Object object) throws Exception {
		// An object already recorded in its ObjectIndex returns the value for its existing id
		// through lookup.
		ObjectIndex idx = (ObjectIndex)holdersByObject.get(object);
		if(idx != null) {
			int i = idx.objects.indexOf(object);
			if(i != -1) {
				return lookup((String)idx.ids.elementAt(i));
			}
		}
		// A new object gets a fresh id and a dirty ScriptValue, which is cached under that id.
		String name = nextId();
		ScriptValue value;
		if(idx == null) {
			idx = new ObjectIndex(this);
		}
		idx.objects.addElement(object);
		idx.ids.addElement(name);
		holdersByObject.put(object, idx);
		value = new ScriptValue(this, name, object);
		valuesByName.put(name, value);
		return value;
	}

	ScriptValue getRoot() {
		return root;
	}

	synchronized ScriptValue lookup(String valueName) throws Exception {
		// A null name stands for the store's root value.
		if(valueName == null) {
			return getRoot();
		}
		// With no class name, values are read from disk each time and never cached.
		if(className == null) {
			return new ScriptValue(this, valueName);
		}
		ScriptValue value = (ScriptValue)valuesByName.get(valueName);
		if(value == null) {
			value = new ScriptValue(this, valueName);
			valuesByName.put(valueName, value);
		}
		return value;
	}

	synchronized void incRef(String valueName) throws Exception {
		if(index == null) {
			open();
		}
		int id = Integer.parseInt(valueName);
		int slots = (int)(index.length() / 4);
		// An id past the end of the file pads the gap with zero slots, writes count 1 for the id
		// and raises the header's live count. E.g. with 3 slots and id 5, it writes zeros to slots
		// 3 and 4, then 1 to slot 5.
		if(id >= slots) {
			index.seek((slots << 2));
			for(int i = slots; i < id; i++) {
				index.writeInt(0);
			}

			liveCount++;
			index.writeInt(1);
			index.seek(0);
			index.writeInt(liveCount);
			return;
		}
		index.seek((id << 2));
		int cnt = index.readInt();
		// A count rising from 0 to 1 makes the id live again, so the header count goes up.
		if(cnt == 0) {
			liveCount++;
			index.seek(0);
			index.writeInt(liveCount);
		}
		cnt++;
		index.seek((id << 2));
		index.writeInt(cnt);
	}

	synchronized boolean decRef(String valueName) throws Exception {
		// Without an open count file nothing is changed and false is returned.
		if(index == null) {
			return false;
		}
		int id = Integer.parseInt(valueName);
		index.seek((id << 2));
		int cnt = index.readInt();
		// Returns true only when the count reaches zero, which tells the caller the value's file
		// can go; counts already at zero stay unchanged.
		if(cnt > 0) {
			cnt--;
			index.seek((id << 2));
			index.writeInt(cnt);
			if(cnt == 0) {
				liveCount--;
				index.seek(0);
				index.writeInt(liveCount);
				return true;
			}
		}
		return false;
	}

	/**
	 * XORs each character with a mask that cycles every five positions and returns the interned
	 * string. An empty input returns "".
	 */
	private static String decode(String text) {
		char chars[] = text.toCharArray();
		if(chars.length == 0) return "";
		int i = 0;
		do {
			int mask;
			switch(i % 5) {
			case 0:
				mask = 57;
				break;

			case 1:
				mask = 51;
				break;

			case 2:
				mask = 64;
				break;

			case 3:
				mask = 4;
				break;

			default:
				mask = 12;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while(i < chars.length);

		return (new String(chars)).intern();
	}

}
