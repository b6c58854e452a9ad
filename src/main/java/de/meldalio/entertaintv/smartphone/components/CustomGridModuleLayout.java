/*
 * Resolves how many grid columns a module layout uses. A positive fixed count set through
 * setFixedColumnCount wins; otherwise a positive integer resource id from the constructor is read;
 * otherwise the answer is one column.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;

import layouts.DefaultModuleLayout;

/**
 * Extends {@link DefaultModuleLayout} with a column count that is either fixed or read from an
 * integer resource.
 */
public class CustomGridModuleLayout extends DefaultModuleLayout {
  public CustomGridModuleLayout(int columnCountResId) {
    super(columnCountResId);
    this.columnCountResId = columnCountResId;
  }

  public CustomGridModuleLayout() {
    // Marks that no column resource exists, so getCustomColumnCount skips the resource lookup.
    columnCountResId = -1;
  }

  protected int columnCountResId;

  public int getCustomColumnCount(Context context) {
    if (fixedColumnCount > 0) {
      return fixedColumnCount;
    }
    if (columnCountResId > 0) {
      return context.getResources().getInteger(columnCountResId);
    }
    return 1;
  }

  protected int fixedColumnCount;

  @Override
  public DefaultModuleLayout setFixedColumnCount(int fixedColumnCount) {
    // The count is kept locally for getCustomColumnCount; zero or less leaves the resource or
    // default in effect.
    this.fixedColumnCount = fixedColumnCount;
    return super.setFixedColumnCount(fixedColumnCount);
  }
}
