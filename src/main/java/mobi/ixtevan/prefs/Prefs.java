package mobi.ixtevan.prefs;

/**
 * The same store as mobi.ixtevan.storage.Prefs.
 */
public class Prefs extends mobi.ixtevan.storage.Prefs {
}
