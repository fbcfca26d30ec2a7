/*
 * View of length elements of another ImmutableList starting at offset, where index i reads
 * list.get(offset + i). Nested sublists are built by the parent list instead of wrapping this
 * view, and the internal-array bounds are the parent's shifted by offset.
 */
package collect;

import util.IndexChecks;

public final class SubList extends ImmutableList {
  public final ImmutableList list;
  public final transient int offset;
  public final transient int length;

  public SubList(ImmutableList list, int offset, int length) {
    this.list = list;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public final int size() {
    return length;
  }

  @Override
  public final Object get(int index) {
    IndexChecks.checkElementIndex(index, length);
    return list.get(index + offset);
  }

  @Override
  public final ImmutableList subList(int fromIndex, int toIndex) {
    IndexChecks.checkPositionIndexes(fromIndex, toIndex, length);
    // Adds offset to both bounds and asks the parent; e.g. with offset 2, subList(1, 3) becomes
    // list.subList(3, 5).
    return list.subList(fromIndex + offset, toIndex + offset);
  }

  @Override
  public final Object[] internalArray() {
    return list.internalArray();
  }

  @Override
  public final int internalArrayOffset() {
    return list.internalArrayOffset() + offset;
  }

  @Override
  public final int internalArrayEnd() {
    // Example: a parent offset of 2 with offset 3 and length 4 gives an internal range from 5 to
    // 9.
    return list.internalArrayOffset() + offset + length;
  }
}
