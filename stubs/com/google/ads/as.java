package com.google.ads;

/**
 * Stand-in for the ad service's banner sizes: a for phones, c for extra large screens.
 */
public final class as {
	public static final as a = new as();
	public static final as c = new as();
}
