package com.obtatec.statistics.util;

import java.util.UUID;

public class SessionUtil {
	/** A new 32-character id for each session. */
	public static String generateSessionId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
