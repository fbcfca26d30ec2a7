/*
 * Keeps a cursor index between 0 and the size captured at construction; next returns the element
 * at the cursor and then advances, previous steps back first and returns that element, so
 * alternating next and previous returns the same element. add, remove and set always throw
 * UnsupportedOperationException.
 */
package collect;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import util.IndexChecks;

/**
 * A read-only list iterator that walks an {@link ImmutableList} by index.
 */
public final class IndexedListIterator implements ListIterator, Iterator {
  public final ImmutableList list;
  /**
   * Captured once, so hasNext compares against this value and never re-reads the list's size.
   */
  public final int size;
  public int index;

  public IndexedListIterator(ImmutableList list, int start) {
    int size = list.size();
    // start may equal size, which places the cursor after the last element; e.g. for size 3, start
    // 3 gives hasNext false and previous returns element 2.
    if (start < 0 || start > size) {
      throw new IndexOutOfBoundsException(IndexChecks.positionIndexMessage(start, "index", size));
    }
    this.size = size;
    index = start;
    this.list = list;
  }

  public final Object getElement(int i) {
    return list.get(i);
  }

  @Override
  public final void add(Object o) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean hasNext() {
    return index < size;
  }

  @Override
  public final boolean hasPrevious() {
    return index > 0;
  }

  @Override
  public final int nextIndex() {
    return index;
  }

  @Override
  public final int previousIndex() {
    return index - 1;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return getElement(index++);
  }

  @Override
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return getElement(--index);
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void set(Object o) {
    throw new UnsupportedOperationException();
  }
}
