/*
 * Maps request codes to runtime permission names and the local broadcast action sent when each is
 * granted, and handles requesting them. The static table is filled once at class load; code 4
 * (notifications) exists only on Android 13 and up. The request methods check state with
 * isPermissionGranted, which returns true while a permission is missing. requestPermissionIfNeeded
 * then either asks the system or, for a permission recorded as permanently denied, returns true so
 * callers send the user to app settings. handleRequestResult takes the system's answer, records
 * permanent denials in Settings and broadcasts grants.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.Snackbar;

import app.modules.SheetMessageModule;
import app.resources.StringResources;
import app.core3.SessionApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PermissionsHelper
{
	/**
	 * Keys are request codes passed to requestPermissions and echoed back in results; each value
	 * pairs the permission name (key) with the broadcast action (value).
	 */
	static private final Map<Integer, KeyValue> permissions = new HashMap<>();

	static
	{
		permissions.put(1, new KeyValue("android.permission.WRITE_EXTERNAL_STORAGE", "broadcast.storage.permission"));
		permissions.put(2, new KeyValue("android.permission.RECORD_AUDIO", "broadcast.microphone.permission"));
		permissions.put(3, new KeyValue("android.permission.READ_PHONE_STATE", "broadcast.read.phone.state.permission"));

		// On devices below API 33, code 4 is never registered, so getPermission(4) returns null
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.put(4, new KeyValue("android.permission.POST_NOTIFICATIONS", "broadcast.post.notifications.permission"));
		}
	}

	public static void requestNotificationPermission(Activity activity, boolean toastPermissionGranted) {
		// Returning here also keeps the null entry for code 4 on older devices from being
		// dereferenced below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return;
		}

		KeyValue permission = getPermission(4);

		// Both calls test for the missing state: this branch runs only when the permission is
		// missing and recorded as denied with no rationale to show, so no system dialog was
		// raised.
		if (isPermissionGranted(activity, permission.key) && requestPermissionIfNeeded(activity, permission.key, 4)) {
			Logger.log("PermissionsHelper", "MUST ask for application permission: " + permission.key);

			// With the flag set, the app details settings page opens so the user can grant the
			// permission by hand.
			if (toastPermissionGranted) {
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.parse("package:" + activity.getPackageName());
				activity.startActivity(intent.setData(uri));
			}
		} else {
			// Reached when the permission is held or when requestPermissionIfNeeded has just asked
			// the system for it.
			Logger.log("PermissionsHelper", "Missing permission: " + permission.key);
			if (toastPermissionGranted) {
				Snackbar.debug(activity, "POST_NOTIFICATIONS permission is granted.");
			}
		}
	}

	public static boolean requestStoragePermission(final Activity activity) {
		// On API 33 and up, the storage path is replaced by a notification request without the
		// settings redirect, and false is returned.
		if (Build.VERSION.SDK_INT >= 33) {
			requestNotificationPermission(activity, false);
			return false;
		}

		final KeyValue permWriteExternalStorage = getPermission(1);

		// True here means the write permission is missing, following isPermissionGranted.
		boolean isPermissionGranted = isPermissionGranted(activity, permWriteExternalStorage.key);

		// If the permission is already held, this returns false without showing anything, so the
		// method yields true only when it is missing.
		if (!isPermissionGranted) {
			return false;
		} else {

			// True means no system dialog could be shown because the permission is recorded as
			// permanently denied, so a sheet offers the settings page instead.
			if (requestPermissionIfNeeded(activity, permWriteExternalStorage.key, 1)) {
				Logger.log("PermissionsHelper", "MUST ask for application permission: " + permWriteExternalStorage.key);
				showPermissionMissingSheet(activity, StringResources.storage_permission_missing_title,
						StringResources.storage_permission_missing_body);
			}
		}

		return isPermissionGranted;
	}


	/**
	 * Returns an associated permission name and action the broadcast message
	 *
	 * @param requestCode - the Request code from onRequestPermissionsResult
	 * @return a pair of permission name and action the broadcast message
	 */
	public static KeyValue getPermission(int requestCode)
	{
		// Returns null for any code not in the table, for example 4 below API 33.
		return permissions.get(requestCode);
	}

	public static Set<Integer> getPermissionIds()
	{
		// Returns the map's live key view, not a copy.
		return permissions.keySet();
	}

	public static void handleRequestResult(AppCompatActivity activity, final int requestCode,
	                                       String[] permissionsList, int[] grantResults)
	{
		// Only the entry whose id equals requestCode is handled; an unknown code matches nothing
		// and the method does nothing.
		for (Integer id : PermissionsHelper.getPermissionIds())
		{
			final KeyValue permission = PermissionsHelper.getPermission(id);
			if (requestCode == id && permission != null)
			{
				// Results are matched by index, so grantResults[i] must belong to
				// permissionsList[i] and be at least as long.
				for (int i = 0, len = permissionsList.length; i < len; i++)
				{
					final String perm = permissionsList[i];
					if (perm.equals(permission.key))
					{

						final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
						Logger.log("onRequestPermissionsResult ", perm + ": " + (granted ? "Granted" : "Denied"));

						if (granted)
						{
							// Clearing the flag lets requestPermissionIfNeeded ask the system
							// again later; the broadcast of permission.value tells local listeners
							// the permission was granted.
							Settings.setDeniedPermission(perm, false);
							LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
									.sendBroadcast(new Intent(permission.value));
						}
						else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
						{
							// A denial with no rationale to show is recorded as permanent, so the
							// next requestPermissionIfNeeded returns true instead of requesting. A
							// denial that still allows a rationale leaves the flag unchanged.
							Settings.setDeniedPermission(perm, true);
						}
					}
				}
			}
		}
	}

	private static void closeSheet(Activity activity, View view)
	{
		BottomSheet.tryToClose(activity);
	}

	/**
	 * The sheet is closed before the app details screen for this package opens, so the user can
	 * change permissions there.
	 */
	private static void openSettingsFromSheet(Activity activity, View view)
	{
		BottomSheet.tryToClose(activity);
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.parse("package:" + activity.getPackageName());
		activity.startActivity(intent.setData(uri));
	}

	// Returns true while the permission has not been granted yet.
	public static boolean isPermissionGranted(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns true only when the permission is missing, no rationale applies and Settings records
	 * it as denied. Any other missing case asks the system with requestCode and returns false, and
	 * a held permission returns false with no action; for example, a first request that is not yet
	 * recorded calls requestPermissions and returns false.
	 */
	public static boolean requestPermissionIfNeeded(Activity activity, String permission, int requestCode) {
		if (isPermissionGranted(activity, permission)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
			} else if (!Settings.isPermissionDenied(permission)) {
				ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a bottom sheet from localized resource ids, with a cancel action that closes it and a
	 * go-to-settings action that opens the app details page.
	 */
	public static void showPermissionMissingSheet(Activity avtication, int titleResourceId, int messageResourceId) {
		SheetMessageModule permissionModule = new SheetMessageModule(
				LocalizedText.getResourceText(messageResourceId),
				LocalizedText.getResourceText(StringResources.common_cancel),
				LocalizedText.getResourceText(StringResources.permission_missing_go_to_settings),
				view -> closeSheet(avtication, view),
				view -> openSettingsFromSheet(avtication, view)
		);

		new BottomSheet.Builder(avtication)
				.modules(Collections.singletonList(permissionModule))
				.title(LocalizedText.getResourceText(titleResourceId))
				.showClose(true)
				.show();
	}
}
