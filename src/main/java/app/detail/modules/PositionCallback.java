/*
 * Callback that receives a selected position as an int index.
 */
package app.detail.modules;

public interface PositionCallback {
  void onPositionSelected(int position);
}
