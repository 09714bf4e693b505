package com.kk.poem.report;

import com.kk.poem.log.LogUtil;

/**
 * Reports a value that the code did not expect, such as an unknown code in a switch.
 */
public class ErrorReporter {

	public static void reportUnexpected(int value) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		LogUtil.error(caller.getFileName() + ":" + caller.getLineNumber(), "unexpected value " + value);
	}
}
