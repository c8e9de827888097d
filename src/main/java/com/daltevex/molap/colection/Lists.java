/*
 * Static factory for empty Trove primitive int lists; never instantiated.
 */
package com.daltevex.molap.colection;

import gnu.trove.list.array.TIntArrayList;

public final class Lists {

  private Lists() {
  }

  public static TIntArrayList createTIntArrayList() {
    return new TIntArrayList();
  }
}
