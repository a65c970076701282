package mobi.ixtevan.net;

/**
 * Options handed to RequestStrategy.execute. The request's own parameters live in the strategy.
 */
public interface RequestParams<T> {
}
