package com.kk.poem.util;

/**
 * Hands on to com.kk.poem.report.ErrorReporter.
 */
public class ErrorReporter {

	public static void report(int value) {
		com.kk.poem.report.ErrorReporter.reportUnexpected(value);
	}
}
