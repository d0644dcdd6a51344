/*
 * Static helpers shared by the app's screens for the toolbar and its menu actions.
 * setupToolbarWithTitleRes or setupToolbarWithTitle installs the layout's R.id.toolbar as the
 * support action bar with an up button, then sets the title. The title setters call
 * getSupportActionBar, so they need that installation first. The other helpers open server pages
 * in a browser, start the settings, help, login or sync flows, or change the toolbar background.
 * Most of the action helpers wrap their work in a try that logs failures through LoggedException.
 */
package pl.garrevo.sajer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sejer.biblioexos.R;

import java.net.URLEncoder;

import app.error.LoggedException;
import pl.garrevo.lib.ui.DialogUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.UserSession;

public class ToolbarHelper {

  private static void applyToolbar(Activity activity) {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    // The cast means every caller must be an AppCompatActivity; the Activity parameter type does
    // not enforce this.
    AppCompatActivity activityApp = (AppCompatActivity) activity;
    activityApp.setSupportActionBar(toolbar);
    // Shows the home/up button; screens handle its click as android.R.id.home in
    // onOptionsItemSelected.
    activityApp.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    activityApp.getSupportActionBar().setHomeButtonEnabled(true);
  }

  public static void setupToolbarWithTitleRes(Activity activity, int titleRes) {
    applyToolbar(activity);
    setTitleRes(activity, titleRes);
  }

  public static void setupToolbarWithTitle(Activity activity, String title) {
    applyToolbar(activity);
    setTitleText(activity, title);
  }

  public static void setTitleRes(Activity activity, int titleRes) {
    final AppCompatActivity activityApp = (AppCompatActivity) activity;
    activityApp.getSupportActionBar().setTitle(activity.getString(titleRes));
  }

  public static void setTitleText(Activity activity, String title) {
    final AppCompatActivity activityApp = (AppCompatActivity) activity;
    activityApp.getSupportActionBar().setTitle(title);
  }

  public static void openAboutUs(Activity activity) {
    try {
      // Opens the configured server base URL followed by /public/about-us.
      openUrl(AppConfig.getServerUrl() + "/public/about-us", activity);
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void openClasses(Activity activity) {
    // These two lines run outside the try, so an exception from fetching or encoding the token
    // reaches the caller rather than being logged.
    String token = UserSession.fetchRefreshToken(activity);
    token = URLEncoder.encode(token);
    try {
      String nextUrl = URLEncoder.encode("/myschool/classes");
      // Opens the login-by-refresh endpoint with the token and an encoded next path, where
      // "/myschool/classes" becomes "%2Fmyschool%2Fclasses".
      openUrl(AppConfig.getServerUrl() + "/accounts/login/by_refresh?token=" + token + "&next=" + nextUrl, activity);
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void openContactUs(Activity activity) {
    try {
      openUrl(AppConfig.getServerUrl() + "/public/contact-us", activity);
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void openHelp(Activity activity) {
    try {
      activity.startActivity(new Intent(activity, HelpActivity.class));
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void confirmLogout(final Activity activity) {
    try {
      DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          UserSession.logout(activity);
          activity.startActivity(new Intent(activity, Screen1Login.class));
        }
      };
      DialogUtils
          .createOkCancelDialog(activity, activity.getString(R.string.logout_title), activity.getString(R.string.logout_message), ok, null)
          .show();
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void openMessages(Activity activity) {
    String token = UserSession.fetchRefreshToken(activity);
    token = URLEncoder.encode(token);
    try {
      // Same login-by-refresh link as openClasses, with /messenger/received as the next path.
      String nextUrl = URLEncoder.encode("/messenger/received");
      openUrl(AppConfig.getServerUrl() + "/accounts/login/by_refresh?token=" + token + "&next=" + nextUrl, activity);
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void updatePlayer(Activity activity) {
    try {
      SyncLauncher.startPlayer(activity, true);
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void openSettings(Activity activity) {
    try {
      activity.startActivity(new Intent(activity, SettingsActivity.class));
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void openWebconf(Activity activity) {
    try {
      activity.startActivity(new Intent(activity, SettingsWebconfActivity.class));
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void syncAllData(Activity activity) {
    try {
      SyncLauncher.startSynchro(activity, true, true);
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  public static void openUrl(String url, Activity activity) {
    Uri webpage = Uri.parse(url);

    Intent i = new Intent(Intent.ACTION_VIEW, webpage);
    // The intent is started only if some app can handle it; otherwise the call does nothing.
    if (i.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(i);
    }
  }

  public static void applyBottomBorder(Activity activity) {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    toolbar.setBackground(activity.getResources().getDrawable(R.drawable.bottom_border));
  }

  @SuppressLint("ResourceType")
  public static void applyWhiteBackground(Activity activity) {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    // A colour resource id is passed to getDrawable, which yields a ColorDrawable; the
    // ResourceType suppression above covers that mismatch.
    toolbar.setBackground(activity.getResources().getDrawable(R.color.white_almost));
  }

}
