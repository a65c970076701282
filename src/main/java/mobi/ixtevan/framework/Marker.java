/*
 * Declares an empty interface; implementing it adds a type but no methods.
 */
package mobi.ixtevan.framework;

public interface Marker {
}
