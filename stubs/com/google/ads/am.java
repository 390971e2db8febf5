package com.google.ads;

/**
 * Stand-in for the ad service's listener: told when an ad has been received.
 */
public interface am {
	void a();
}
