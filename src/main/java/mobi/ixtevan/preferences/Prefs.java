package mobi.ixtevan.preferences;

/**
 * The same store as mobi.ixtevan.storage.Prefs.
 */
public class Prefs extends mobi.ixtevan.storage.Prefs {
}
