package app.support2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Limits reads from a wrapped stream to a set byte count, after skipping to a start offset.
 */
class LimitedInputStream extends InputStream {
  private int remaining = 0;
  private int markRemaining = 0;
  protected InputStream c = null;
  
  /**
   * Constructs an input stream from the given stream.
   *
   * @param c the input stream to be wrapped
   * @param blobStart the start position of the blob data.
   * @param count the count of the bytes to be read.
   * @throws IOException
   */
  public LimitedInputStream(InputStream c, long blobStart, int count) throws IOException {
    this.c = c;
    this.remaining =  count;
    // Skip is not checked, so a short skip leaves the window misaligned.
    c.skip(blobStart);
  }

  @Override
  public int available() throws IOException {
    // Never reports more than the remaining limit.
    return Math.min(c.available(), remaining);
  }

  public void close() throws IOException {
    // Does not close the wrapped stream, so several windows can share it.
    c = null;
  }

  public void mark(int readLimit) {
    markRemaining = remaining;
    c.mark(readLimit);
  }

  public boolean markSupported() {
    return c.markSupported();
  }

  public int read(byte[] buf) throws IOException {
    int avail = available();
    if (buf.length > avail) {
      return read(buf, 0, avail);
    }
    int result = c.read(buf);
    remaining -= result;
    return result;
  }

  public synchronized void reset() throws IOException {
    c.reset();
    remaining = markRemaining;
  }

  public long skip(long n) throws IOException {
    if (n <= remaining) {
      // The remaining count is reduced by the requested amount, not by the amount actually
      // skipped.
      remaining -= n;
    } else {
      remaining = 0;
    }
    return c.skip(n);
  }

  @Override
  public int read() throws IOException {
    if (available() <= 0) {
      return -1;
    }
    int result = c.read();
    if (result != -1) {
      --remaining;
    }
    return result;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int avail = available();
    if (avail <= 0) {
      return -1;
    }
    if (len > avail) {
      len = avail;
    }
    // A -1 end-of-stream result here would add 1 to remaining.
    int result = c.read(b, off, len);
    remaining -= result;
    return result;
  }
}
