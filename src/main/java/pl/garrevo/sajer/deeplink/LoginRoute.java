/*
 * Handles the "/home" link by opening the login screen; the path itself is ignored.
 */
package pl.garrevo.sajer.deeplink;

import android.content.Context;
import android.content.Intent;

import pl.garrevo.sajer.activity.Screen1Login;

public class LoginRoute extends Route {

	@Override
	public void open(final Context context, final String path) {

		Intent intent = new Intent(context, Screen1Login.class);
		context.startActivity(intent);
	}
}
