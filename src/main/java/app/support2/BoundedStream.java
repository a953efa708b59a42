/*
 * A byte window over a wrapped stream; unlike its parent, closing it also closes the wrapped
 * stream.
 */
package app.support2;

import java.io.IOException;
import java.io.InputStream;

public class BoundedStream extends LimitedInputStream {

	public BoundedStream(InputStream is, long start, int count)
			throws IOException {
		super(is, start, count);
	}

	@Override
	public void close() throws IOException {
		c.close();
		c = null;
	}
}
