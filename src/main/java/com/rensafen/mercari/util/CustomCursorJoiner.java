package com.rensafen.mercari.util;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Merge-joins two cursors sorted on their key columns and reports each step as left-only,
 * right-only or both. The joiner is its own iterator, so it can be walked only once.
 */
public class CustomCursorJoiner implements Iterable<CustomCursorJoiner.Result>, Iterator<CustomCursorJoiner.Result> {

  @Override
  public Result next() {
    return advance();
  }

  private Cursor mLeftCursor;
  private Cursor mRightCursor;
  private int[] mLeftColumnIndices;
  private int[] mRightColumnIndices;
  /**
   * mCompareResult is meaningful only while mCompareResultIsValid; it tells the next call which
   * cursors to move.
   */
  private Result mCompareResult;
  private boolean mCompareResultIsValid;

  private JoinColumnType mJoinColumnType;

  /**
   * The key buffers interleave values, left at even indices and right at odd ones. Only the array
   * for the chosen join type is allocated.
   */
  private String[] mStringKeys;
  private int[] mIntKeys;

  /**
   * The result of a call to next().
   */
  public enum Result {
    /** The current row from the right cursor is only in the right cursor */
    RIGHT,
    /** The current row from the left cursor is only in the left cursor */
    LEFT,
    /** The current row from the left cursor is identical to the current row from the right cursor */
    BOTH,
  }

  public enum JoinColumnType {
    STRING,
    INT
  }

  @Override
  public boolean hasNext() {
    // Before the first advance the cursors already sit on the rows to compare next.
    if (!mCompareResultIsValid) {
      return !mLeftCursor.isAfterLast() || !mRightCursor.isAfterLast();
    }
    // Otherwise a cursor that will move has more rows only if it is not on its last row; after
    // BOTH both cursors move.
    switch (mCompareResult) {
      case BOTH:
        return !mLeftCursor.isLast() || !mRightCursor.isLast();
      case LEFT:
        return !mLeftCursor.isLast() || !mRightCursor.isAfterLast();
      case RIGHT:
        return !mLeftCursor.isAfterLast() || !mRightCursor.isLast();
      default:
        throw new IllegalStateException("bad value for mCompareResult, " + mCompareResult);
    }
  }

  @Override
  public Iterator<Result> iterator() {
    return this;
  }

  /**
   * Create a CustomCursorJoiner. The leftCursor and rightCursor must each already be sorted
   * according to the passed in compareColumns.
   *
   * <p>Once the two cursors have been passed in none of their methods
   * should be called other than {@link #hasNext} and {@link #next()}.
   *
   * @param leftCursor The left Cursor
   * @param leftColumnNames The columns to compare on the left Cursor
   * @param rightCursor The right Cursor
   * @param rightColumnNames The columns to compare on the right Cursor
   * @param joinColumnType The type used to compare the columns
   */
  public CustomCursorJoiner(Cursor leftCursor, String[] leftColumnNames,
                            Cursor rightCursor,  String[] rightColumnNames,
                            JoinColumnType joinColumnType) {
    if (leftColumnNames.length != rightColumnNames.length) {
      throw new IllegalArgumentException("you must have the same number of columns on the left and "
              + "right, " + leftColumnNames.length + " != " + rightColumnNames.length);
    }

    mLeftCursor = leftCursor;
    mRightCursor = rightCursor;
    // An empty cursor is at once after last, so with two empty cursors hasNext is false from the
    // start.
    mLeftCursor.moveToFirst();
    mRightCursor.moveToFirst();
    mCompareResultIsValid = false;
    // getColumnIndexOrThrow throws IllegalArgumentException for a column name the cursor lacks.
    mLeftColumnIndices = columnIndices(leftCursor, leftColumnNames);
    mRightColumnIndices = columnIndices(rightCursor, rightColumnNames);
    mJoinColumnType = joinColumnType;

    switch (mJoinColumnType) {
      case STRING:
        // There are two slots per key column, e.g. 2 key columns give a buffer of 4.
        mStringKeys = new String[mLeftColumnIndices.length * 2];
        break;
      case INT:
        mIntKeys = new int[mLeftColumnIndices.length * 2];
        break;
      default:
    }
  }

  private int[] columnIndices(Cursor cursor, String[] columnNames) {
    final int N = columnNames.length;
    int[] indices = new int[N];
    for (int i = 0; i < N; i++) {
      indices[i] = cursor.getColumnIndexOrThrow(columnNames[i]);
    }
    return indices;
  }

  /**
   * Advance the cursors to the next comparison. This method may only be
   * called if {@link #hasNext} returned true.
   *
   * @return the result of the comparison of the current rows of the two
   * cursors
   */
  public Result advance() {
    if (!hasNext()) {
      throw new IllegalStateException("you must only call next() when hasNext() is true");
    }

    // The cursors move for the previous result first, so the comparison uses the following rows.
    moveCursors();
    assert hasNext();

    final boolean leftNotAfterLast = !mLeftCursor.isAfterLast();
    final boolean rightNotAfterLast = !mRightCursor.isAfterLast();
    final int compareResult;
    // Once one cursor is exhausted, the rest of the other is reported without any comparison.
    if (leftNotAfterLast && rightNotAfterLast) {
      switch (mJoinColumnType) {
        case STRING:
          fillStringKeys(mStringKeys, mLeftCursor, mLeftColumnIndices, 0);
          fillStringKeys(mStringKeys, mRightCursor, mRightColumnIndices, 1);
          compareResult = compareStringKeys(mStringKeys);
          break;
        case INT:
          fillIntKeys(mIntKeys, mLeftCursor, mLeftColumnIndices, 0);
          fillIntKeys(mIntKeys, mRightCursor, mRightColumnIndices, 1);
          compareResult = compareIntKeys(mIntKeys);
          break;
        default:
          fillStringKeys(mStringKeys, mLeftCursor, mLeftColumnIndices, 0);
          fillStringKeys(mStringKeys, mRightCursor, mRightColumnIndices, 1);
          compareResult = compareStringKeys(mStringKeys);
          break;
      }
      // The compare helpers return only -1, 0 or +1.
      switch (compareResult) {
        case -1: {
          mCompareResult = Result.LEFT;
          break;
        }
        case 0: {
          mCompareResult = Result.BOTH;
          break;
        }
        case +1: {
          mCompareResult = Result.RIGHT;
          break;
        }
      }
    } else if (leftNotAfterLast) {
      mCompareResult = Result.LEFT;
    } else {
      assert rightNotAfterLast;
      mCompareResult = Result.RIGHT;
    }
    mCompareResultIsValid = true;
    return mCompareResult;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("not implemented");
  }

  /**
   * Writes into the even slots for offset 0 (left) and the odd slots for offset 1 (right).
   */
  private static void fillStringKeys(String[] keys, Cursor cursor, int[] indices, int offset) {
    assert offset == 0 || offset == 1;
    for (int i = 0; i < indices.length; i++) {
      keys[i * 2 + offset] = cursor.getString(indices[i]);
    }
  }

  private static void fillIntKeys(int[] keys, Cursor cursor, int[] indices, int offset) {
    assert offset == 0 || offset == 1;
    for (int i = 0; i < indices.length; i++) {
      keys[i * 2 + offset] = cursor.getInt(indices[i]);
    }
  }

  /**
   * Only cursors whose row was just reported move. Clearing the flag keeps a second call from
   * moving them again.
   */
  private void moveCursors() {
    if (mCompareResultIsValid) {
      switch (mCompareResult) {
        case BOTH: {
          mLeftCursor.moveToNext();
          mRightCursor.moveToNext();
          break;
        }
        case LEFT: {
          mLeftCursor.moveToNext();
          break;
        }
        case RIGHT: {
          mRightCursor.moveToNext();
          break;
        }
      }
      mCompareResultIsValid = false;
    }
  }

  /**
   * Compare columns from two different cursors. The cursors are expected to already
   * be sorted appropriately (the CustomCursorJoiner assumes that). Casts the values
   * to String and does a compare. You must pass in twice as many columns as you are
   * using -- the left column values first, then the right ones.
   *
   * @param compareColumns pairs of types to compare
   * @return -1 if the left one is smaller, 0 if they are equal,
   * and +1 if the right one is smaller.
   */
  private static int compareStringKeys(String... compareColumns) {
    // A null sorts before any string. Two nulls count as equal and the next column decides, e.g.
    // (null, "a") gives -1.
    if (compareColumns.length % 2 != 0) {
      throw new IllegalArgumentException("you must specify an even number of values");
    }

    for (int i = 0; i < compareColumns.length; i += 2) {
      if (compareColumns[i] == null) {
        if (compareColumns[i + 1] == null) {
          continue;
        }
        return -1;
      }
      if (compareColumns[i + 1] == null) {
        return +1;
      }
      final int compare = compareColumns[i].compareTo(compareColumns[i + 1]);
      if (compare != 0) {
        return compare < 0 ? -1 : +1;
      }
    }
    return 0;
  }

  private static int compareIntKeys(int... compareColumns) {
    if (compareColumns.length % 2 != 0) {
      throw new IllegalArgumentException("you must specify an even number of values");
    }

    for (int i = 0; i < compareColumns.length; i += 2) {
      final int local = compareColumns[i];
      final int remote = compareColumns[i + 1];
      final int compare = local - remote;
      if (compare != 0) {
        return compare < 0 ? +1 : -1;
      }
    }

    return 0;
  }
}
