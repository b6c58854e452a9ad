/*
 * Names a type that inherits ActivityNavigator and declares no members of its own.
 */
package app.controls;

import navigation.ActivityNavigator;

public interface ControlHost extends ActivityNavigator {
}
