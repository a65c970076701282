package mobi.ixtevan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StringFileStorage implements FileStorage {

	@Override
	public boolean write(File f, Object obj) {
		// This cast runs outside the try, so a non-String obj throws ClassCastException to the
		// caller instead of returning false.
		return write(f, (String) obj);
	}

	@Override
	public Object read(File f) {
		return readString(f);
	}

	public static StringFileStorage create() {
		return new StringFileStorage();
	}

	/**
	 * Write an object to a File
	 * 
	 * @param f
	 *            The File object
	 * @param obj
	 *            the String object to write
	 * @return true if the String was written
	 */
	public boolean write(File f, String obj) {
		FileOutputStream fileOut = null;
		try {

			fileOut = new FileOutputStream(f);

			// The string is stored in Java serialization format, not plain text, so it must be
			// read back through an ObjectInputStream such as readString.
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(obj);
			out.flush();
			fileOut.flush();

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
	 * Reads a String from file
	 */
	public String readString(File f) {
		// Returns null on any failure. That includes a file holding a non-String object, whose
		// ClassCastException is caught.
		String obj = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			obj = (String) in.readObject();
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
