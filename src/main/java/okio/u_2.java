package okio;

import java.io.Closeable;
import java.io.IOException;

/** Supplies bytes that are read into a buffer. */
public interface u_2 extends Closeable {
  /** Reads bytes from this source into {@code sink}, at most {@code byteCount}. */
  long Q(Buffer sink, long byteCount);

  Timeout d();

  /**
   * Unlike the sink, close here may throw IOException.
   */
  @Override void close() throws IOException;
}
