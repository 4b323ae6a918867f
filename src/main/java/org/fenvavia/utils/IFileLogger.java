/*
 * One-method contract; implementers decide how a given message string gets recorded.
 */
package org.fenvavia.utils;

public interface IFileLogger {
	public void log2File(String msg);
}
