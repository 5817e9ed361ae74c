package okio;

import java.io.Closeable;
import java.io.Flushable;

/** Receives bytes written from a buffer. */
public interface t_2 extends Closeable, Flushable {
  /** Writes {@code byteCount} bytes from {@code source} to this sink. */
  void h(Buffer source, long byteCount);

  /**
   * Redeclared without a throws clause, so callers need not catch IOException.
   */
  @Override void flush();

  Timeout d();

  @Override void close();
}
