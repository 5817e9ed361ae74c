/*
 * Byte sequence that shares the data arrays of a Buffer's segments instead of copying them, and
 * locates bytes through a table of cumulative end offsets and start positions. The constructor
 * walks the buffer twice: once to count segments, then to fill s and t and mark each segment
 * shared. Reads, comparisons, hashing and A work directly on the shared arrays. Most other
 * operations, and Java serialization, first flatten into a new f_2 built from y().
 */
package okio;

import java.util.Arrays;

final class s_2 extends f_2 {
  // Data arrays of the shared segments, in order.
  final transient byte[][] s;
  // Cumulative end offsets of the segments, followed by each segment's start position.
  final transient int[] t;

  /**
   * Takes the first byteCount bytes of buffer. An empty segment met before byteCount is reached
   * raises AssertionError.
   */
  s_2(Buffer buffer, int byteCount) {
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    for (Segment segment = buffer.head; offset < byteCount; segment = segment.next) {
      if (segment.limit == segment.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += segment.limit - segment.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the offset table.
    this.s = new byte[segmentCount][];
    // For example, segments of 3 bytes at pos 5 and 4 bytes at pos 0 with byteCount 6 give t = {3,
    // 6, 5, 0}.
    this.t = new int[segmentCount * 2];
    offset = 0;
    int segmentIndex = 0;
    for (Segment segment = buffer.head; offset < byteCount; segment = segment.next) {
      s[segmentIndex] = segment.data;
      offset += segment.limit - segment.pos;
      offset = Math.min(offset, byteCount); // Prevent overrun.
      t[segmentIndex] = offset;
      t[s.length + segmentIndex] = segment.pos;
      // The segment's array is now referenced from here, so the segment is flagged as shared.
      segment.shared = true;
      segmentIndex++;
    }
  }

  /** Returns the index of the segment that contains the byte at {@code pos}. */
  private int B(int pos) {
    // Searches for pos + 1 because end offsets are exclusive. With t = {3, 6, ...}, pos 2 finds 3
    // at index 0, while pos 4 misses 5 and gets insertion point 1 through ~i.
    int i = Arrays.binarySearch(t, 0, s.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private f_2 C() {
    return new f_2(y());
  }

  /**
   * Java serialization hook: the fields are transient, so a flat copy is written in place of this
   * object.
   */
  private Object writeReplace() {
    return C();
  }

  @Override void A(Buffer buffer) {

    int offset = 0;
    for (int i = 0, segmentCount = s.length; i < segmentCount; i++) {
      byte[] segment = s[i];
      int pos = t[segmentCount + i];
      int limit = t[i];
      // Each new segment points into the same array and covers limit - offset bytes from pos;
      // nothing is copied.
      Segment segmentCopy = new Segment(segment, pos, pos + limit - offset, true, false);
      // An empty buffer gets a one-segment circular list; otherwise the copy is pushed after the
      // current tail, head.prev.
      if (buffer.head == null) {
        segmentCopy.prev = segmentCopy;
        segmentCopy.next = segmentCopy;
        buffer.head = segmentCopy;
      } else {
        buffer.head.prev.push(segmentCopy);
      }
      offset = limit;
    }
    buffer.size += offset;
  }

  @Override public String c() {
    return C().c();
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof f_2) {
      f_2 that = (f_2) o;
      // Equal to any f_2 of the same length whose bytes all match, however either one is
      // segmented.
      return that.u() == u() && p(0, that, 0, u());
    }
    return false;
  }

  @Override public int hashCode() {
    int result = o; // Cached hash code.
    if (result != 0) return result;

    result = 1;
    for (int offset = 0, i = 0, segmentCount = s.length; i < segmentCount; i++) {
      byte[] segment = s[i];
      int pos = t[segmentCount + i];
      int limit = t[i];
      // Hashes only the live range of each array, limit - offset bytes from its start position, in
      // byte order.
      for (int j = pos, segmentLimit = limit - offset + pos; j < segmentLimit; j++) {
        result = 31 * result + segment[j];
      }
      offset = limit;
    }
    // A result of 0 is stored too, but it looks the same as unset, so such content is rehashed on
    // every call.
    o = result;
    return result;
  }

  @Override public byte k(int pos) {
    Util.checkOffsetAndCount(t[s.length - 1], pos, 1);
    int segment = B(pos);
    // Converts pos to an index in the segment's array. With t = {3, 6, 5, 0}, pos 4 lies in
    // segment 1 with offset 3 and start 0, so the index is 1.
    int segmentOffset = segment == 0 ? 0 : t[segment - 1];
    int segmentPos = t[s.length + segment];
    return s[segment][pos - segmentOffset + segmentPos];
  }

  @Override public String l() {
    return C().l();
  }

  @Override byte[] m() {
    return y();
  }

  @Override public f_2 n() {
    return C().n();
  }

  @Override public boolean p(
      int offset, f_2 other, int otherOffset, int byteCount) {
    // Out-of-range arguments return false instead of throwing.
    if (offset < 0 || offset > u() - byteCount) return false;
    for (int segment = B(offset); byteCount > 0; segment++) {
      int segmentOffset = segment == 0 ? 0 : t[segment - 1];
      // Takes the rest of the current segment or the remaining count, whichever is smaller, so
      // later iterations start at the next segment's beginning.
      int segmentSize = Math.min(byteCount, (t[segment] - segmentOffset) - (offset - segmentOffset));
      int segmentPos = t[s.length + segment] + (offset - segmentOffset);
      if (!other.q(otherOffset, s[segment], segmentPos, segmentSize)) {
        return false;
      }

      offset += segmentSize;
      otherOffset += segmentSize;
      byteCount -= segmentSize;
    }
    return true;
  }

  @Override public boolean q(
      int offset, byte[] other, int otherOffset, int byteCount) {
    // Checks both ranges; a range that runs past either end returns false.
    if (offset < 0 || offset > u() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }
    // Same walk as p, but compares each slice against the array with Util.arrayRangeEquals.
    for (int segment = B(offset); byteCount > 0; segment++) {
      int segmentOffset = segment == 0 ? 0 : t[segment - 1];
      int segmentSize = Math.min(byteCount, (t[segment] - segmentOffset) - (offset - segmentOffset));
      int segmentPos = t[s.length + segment] + (offset - segmentOffset);
      if (!Util.arrayRangeEquals(
          s[segment], segmentPos, other, otherOffset, segmentSize)) {
        return false;
      }

      offset += segmentSize;
      otherOffset += segmentSize;
      byteCount -= segmentSize;
    }
    return true;
  }

  @Override public f_2 s() {
    return C().s();
  }

  @Override public f_2 t() {
    return C().t();
  }

  @Override public String toString() {
    return C().toString();
  }

  @Override public int u() {
    // The last cumulative end offset is the total length.
    return t[s.length - 1];
  }

  @Override public f_2 w(int beginIndex, int endIndex) {
    return C().w(beginIndex, endIndex);
  }

  @Override public f_2 x() {
    return C().x();
  }

  @Override public byte[] y() {
    byte[] result = new byte[t[s.length - 1]];
    int offset = 0;
    for (int i = 0, segmentCount = s.length; i < segmentCount; i++) {
      int pos = t[segmentCount + i];
      int limit = t[i];
      // Copies limit - offset bytes from each segment's start position, laying the segments end to
      // end in order.
      System.arraycopy(s[i], pos, result, offset, limit - offset);
      offset = limit;
    }
    return result;
  }

  @Override public String z() {
    return C().z();
  }
}
