/* Stand-in for the disc screen's native library (libdiscjni, the vendor's): DiscPlus loads it, and the app's Java calls no method of it. */
