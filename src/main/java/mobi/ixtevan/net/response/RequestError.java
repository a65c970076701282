package mobi.ixtevan.net.response;

/**
 * The response models' name for mobi.ixtevan.net.error.RequestError.
 */
public class RequestError extends mobi.ixtevan.net.error.RequestError {
}
