/*
 * Keeps a single process-wide Session: getInstance loads it once from Prefs under the key
 * "session", falls back to a new empty Session when nothing is stored, and then returns the same
 * object on later calls.
 */
package mobi.ixtevan.zainiqroaming;

import android.content.Context;

import java.io.Serializable;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;

public class Session implements Serializable {
    private static Session instance;

    private Session() { }

    public static Session getInstance(Context context) {
        if (instance == null) {
            instance = (Session) Prefs.getInstance().getObject("session", SerializableFileStorage.create());
        }
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

}
