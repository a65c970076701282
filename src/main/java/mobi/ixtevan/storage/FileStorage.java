/*
 * Contract for writing an object of type T to a File and reading it back.
 */
package mobi.ixtevan.storage;

import java.io.File;

public interface FileStorage<T> {
	
	abstract public boolean write(File f, T obj);
	
	abstract public T read(File f);
}
