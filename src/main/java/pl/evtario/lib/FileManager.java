/*
 * Flushes or closes the given object and drops any IOException, so callers need no try block;
 * other exceptions still reach the caller.
 */
package pl.evtario.lib;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Stream helpers that swallow IOExceptions.
 */
public class FileManager {

	public static void quietlyFlush(Flushable flushable) {
		try {
			flushable.flush();
		} catch (IOException e) {
			// ignored
		}
	}

	public static void quietlyClose(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
