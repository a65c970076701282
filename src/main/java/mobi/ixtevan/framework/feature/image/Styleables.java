package mobi.ixtevan.framework.feature.image;

import mobi.ixtevan.framework.R;

/**
 * The Key styleable (its one attribute "key") that RemoteImageView reads from its layout.
 */
public final class Styleables {
  public static final class Styleable {
    public static final int[] Key = R.styleable.Key;
    public static final int Key_key = R.styleable.Key_key;
  }
}
