/*
 * Wraps a File and either deletes it recursively or removes only empty directories, returning
 * success as a boolean; a path that does not exist counts as already deleted.
 */
package sav.outfit;

import java.io.File;

public class Dir{

	File file;

	public Dir( File file ){
		this.file = file;
	}
	
	public Dir(String path){file = new File(path);}

	/**
	 * Works depth-first, so a plain file anywhere below keeps all its ancestors, because delete
	 * fails on a directory that is not empty.
	 */
	boolean delEmpty(File f){
		if( !f.exists() ) return true;
		if( !f.isDirectory() ) return false;
		File[] files = f.listFiles();
		for( int i = 0;files != null && i<files.length;i++ )
				delEmpty(files[i]);
		return f.delete();
	}

	public boolean delete(){
		return delete(file);
	}

	public static boolean delete(File f){
		if( !f.exists() ) return true;
		if( f.isFile() ) return f.delete();
		File[] files = f.listFiles();
		for( int i = 0;files != null && i<files.length;i++ )
				delete(files[i]);
		return f.delete();
	}

	/**
	 * Without goDeep the directory itself is kept, and only its empty subtrees are removed; the
	 * result is true when nothing is left inside it.
	 */
	public boolean deleteEmpty( boolean goDeep ){
		if( goDeep ) return delEmpty(file);
		if( !file.exists() ) return true;
		if( !file.isDirectory() ) return false;
		File[] files = file.listFiles();
		for( int i = 0;files != null && i<files.length;i++ )
				delEmpty(files[i]);
		return files != null && file.listFiles().length==0;
	}

}
