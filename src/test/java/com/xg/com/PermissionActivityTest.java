/*
 * Robolectric tests for the launch gate. launch() resolves the package's launcher intent and
 * builds that activity, and the tests then feed onRequestPermissionsResult answers into it and
 * inspect its shadow. request() checks that the storage permissions were requested with code 1.
 * After that, assertGameStarted checks that the gate opened GameActivity and finished, and
 * assertGateWaits checks that it stayed put.
 */
package com.xg.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest
{
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	/**
	 * Grants made through this application's shadow are what the gate's permission checks see at
	 * launch.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the activity that the launcher's intent for the app names, as the launcher does. */
	private Activity launch() throws Exception
	{
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.qk.game");
		assertNotNull("no launcher activity in the manifest", intent);
		// Loading the class named in the intent makes the test follow the manifest rather than
		// assume which class is the gate.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private PermissionsRequest request(Activity gate)
	{
		PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
		assertNotNull("no permission requested", request);
		assertEquals(1, request.requestCode);
		// Under Robolectric, requestPermissions shows up as a started activity with this action.
		// Consuming it here leaves later getNextStartedActivity calls to see only the game's
		// intent.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gate).getNextStartedActivity().getAction());
		return request;
	}

	private void assertGameStarted(Activity gate)
	{
		Intent started = shadowOf(gate).getNextStartedActivity();
		assertNotNull("the game was not started", started);
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull("GameActivity is not registered", app.getPackageManager().resolveActivity(started, 0));
		// The gate must finish so that pressing Back in the game does not return to it.
		assertTrue("the gate stays on the back stack", gate.isFinishing());
		// Building and setting up GameActivity from the intent also proves it can be created.
		assertNotNull(Robolectric.buildActivity(GameActivity.class, started).setup().get());
	}

	private void assertGateWaits(Activity gate)
	{
		// Null means nothing was queued after the permission request that request() already
		// consumed.
		assertNull("the game was started", shadowOf(gate).getNextStartedActivity());
		assertFalse(gate.isFinishing());
	}

	@Test
	public void launchAskAllowOpensGame() throws Exception
	{
		Activity gate = launch();
		assertTrue(gate instanceof PermissionActivity);
		PermissionsRequest request = request(gate);
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		assertGateWaits(gate);

		// Grants are applied before the callback so that any recheck of permissions inside it
		// agrees with the answer passed in.
		shadowOf(app).grantPermissions(request.requestedPermissions);
		gate.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { GRANTED, GRANTED });
		assertGameStarted(gate);
	}

	@Test
	public void alreadyGrantedOpensGameAtOnce() throws Exception
	{
		// With both permissions granted before launch, the gate must skip the request and go
		// straight to the game.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity gate = launch();
		assertNull(shadowOf(gate).getLastRequestedPermission());
		assertGameStarted(gate);
	}

	@Test
	public void denialShowsDialogNamingDeniedPermissions() throws Exception
	{
		Activity gate = launch();
		PermissionsRequest request = request(gate);
		// Only WRITE is denied, so the dialog message must list just that permission, in bracketed
		// list form.
		gate.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { GRANTED, DENIED });

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("需要权限:[" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]", shadowOf(dialog).getMessage().toString());
		assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertGateWaits(gate);
	}

	@Test
	public void otherRequestCodeOrEmptyAnswerChangesNothing() throws Exception
	{
		Activity gate = launch();
		PermissionsRequest request = request(gate);
		// A different request code must be ignored, and an empty answer, as when the request is
		// interrupted, must neither start the game nor show the dialog.
		gate.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { GRANTED, GRANTED });
		gate.onRequestPermissionsResult(1, new String[0], new int[0]);

		assertNull("a dialog was shown", ShadowAlertDialog.getLatestAlertDialog());
		assertGateWaits(gate);
	}
}
