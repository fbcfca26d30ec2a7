/*
 * ImmutableList backed directly by an array whose first length slots hold the elements, so the
 * array may be longer than the list. The internal-array accessors expose that array with offset 0
 * and end length, and EMPTY is a shared zero-length instance.
 */
package collect;

import java.util.Objects;

import util.IndexChecks;

public final class RegularImmutableList extends ImmutableList {

  public static final RegularImmutableList EMPTY = new RegularImmutableList(0,new Object[0]);

  public final transient Object[] array;
  public final transient int length;

  public RegularImmutableList(int length,Object[] array) {
    this.array = array;
    this.length = length;
  }

  @Override
  public final Object[] internalArray() {
    return array;
  }

  @Override
  public final int internalArrayEnd() {
    return length;
  }

  @Override
  public final int internalArrayOffset() {
    return 0;
  }

  @Override
  public final int size() {
    return length;
  }

  @Override
  public final Object get(int i) {
    IndexChecks.checkElementIndex(i, length);
    Object v = array[i];
    // A null slot inside the range fails here with NullPointerException instead of being returned.
    Objects.requireNonNull(v);
    return v;
  }

  @Override
  public final int copyIntoArray(Object[] dst) {
    // Copies the elements into dst from position 0 and returns how many were written; dst needs
    // room for length elements.
    System.arraycopy(array, 0, dst, 0, length);
    return length;
  }
}
