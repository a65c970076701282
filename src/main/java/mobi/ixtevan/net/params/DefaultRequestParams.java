/*
 * An empty options object for requests that need no special settings.
 */
package mobi.ixtevan.net.params;

import mobi.ixtevan.net.RequestParams;

public class DefaultRequestParams<T> implements RequestParams<T> {
}
