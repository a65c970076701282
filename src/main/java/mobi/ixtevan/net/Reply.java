/*
 * Carries one reply body to the Response; the strategy fills it.
 */
package mobi.ixtevan.net;

/**
 * What came back: the body read as a UTF-8 string.
 */
public class Reply<T> {
    public T body;
}
