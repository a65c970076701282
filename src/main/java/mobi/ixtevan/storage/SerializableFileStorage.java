package mobi.ixtevan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableFileStorage implements FileStorage {

	@Override
	public boolean write(File f, Object obj) {
		// This cast runs outside the try, so a non-Serializable obj throws ClassCastException to
		// the caller instead of returning false.
		return write(f, (Serializable) obj);
	}

	@Override
	public Object read(File f) {
		return readFile(f);
	}

	public static SerializableFileStorage create() {
		return new SerializableFileStorage();
	}

	/**
	 * Write an object to a File
	 * 
	 * @param f
	 *            The File object
	 * @param obj
	 *            the serializable object to write
	 * @return true if the object was written
	 */
	public boolean write(File f, Serializable obj) {
		// Every Exception and Error is caught and printed, so callers only ever see false.
		FileOutputStream fileOut = null;
		try {

			// Opening the stream truncates any existing file at f.
			fileOut = new FileOutputStream(f);

			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(obj);
			out.flush();
			fileOut.flush();

			// Closing out also closes fileOut, so the second close has no further effect.
			out.close();
			fileOut.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		} finally {
			// Closes the file also when writing failed part way.
			try {
				if (fileOut != null)
					fileOut.close();
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * Read a Object from file
	 */
	public Serializable readFile(File f) {
		// Returns null on any failure, such as a missing file or an unreadable class. A stored
		// null also reads back as null, so callers cannot tell these cases apart.
		Serializable obj = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			obj = (Serializable) in.readObject();
			in.close();
			fileIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		} finally {
			// Closes the file also when reading failed part way.
			try {
				if (fileIn != null)
					fileIn.close();
			} catch (Exception e) {
			}
		}
		return obj;
	}
}
