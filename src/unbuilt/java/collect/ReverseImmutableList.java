/*
 * Reversed view over another ImmutableList: index i maps to size - 1 - i of the forward list, and
 * nothing is copied. Reversing again returns the forward list itself, while contains and size
 * delegate directly and the index searches swap roles.
 */
package collect;

import util.IndexChecks;

public final class ReverseImmutableList extends ImmutableList {
  public final transient ImmutableList forwardList;

  public ReverseImmutableList(ImmutableList backingList) {
    this.forwardList = backingList;
  }

  @Override
  public final ImmutableList reverse() {
    return forwardList;
  }

  @Override
  public final boolean contains(Object object) {
    return forwardList.contains(object);
  }

  @Override
  public final int indexOf(Object object) {
    ImmutableList forwardList = this.forwardList;
    // The first match in reverse order is the last match going forward; e.g. for forward [a, b, c,
    // b], lastIndexOf(b) is 3, giving 4 - 1 - 3 = 0.
    int index = forwardList.lastIndexOf(object);
    return (index >= 0) ? forwardList.size() - 1 - index : -1;
  }

  @Override
  public final int lastIndexOf(Object object) {
    ImmutableList forwardList = this.forwardList;
    int index = forwardList.indexOf(object);
    return (index >= 0) ? forwardList.size() - 1 - index : -1;
  }

  @Override
  public final ImmutableList subList(int fromIndex, int toIndex) {
    ImmutableList forwardList = this.forwardList;
    IndexChecks.checkPositionIndexes(fromIndex, toIndex, forwardList.size());
    // The reverse range [from, to) covers forward [size - to, size - from); e.g. with size 5,
    // subList(1, 3) takes forward subList(2, 4) and reverses it.
    return forwardList.subList(forwardList.size() - toIndex, forwardList.size() - fromIndex).reverse();
  }

  @Override
  public final Object get(int index) {
    ImmutableList forwardList = this.forwardList;
    IndexChecks.checkElementIndex(index, forwardList.size());
    return forwardList.get(forwardList.size() - 1 - index);
  }

  @Override
  public final int size() {
    return forwardList.size();
  }
}
