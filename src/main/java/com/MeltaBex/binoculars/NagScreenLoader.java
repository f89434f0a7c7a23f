package com.MeltaBex.binoculars;

/**
 * 
 * Used to check when to load besides the regular Loading process. Helper Class
 */
public class NagScreenLoader {

	/**
	 * Static, so the count is shared across activity instances in one process.
	 */
	public static int reachMaxZoomCount = 0;

}
