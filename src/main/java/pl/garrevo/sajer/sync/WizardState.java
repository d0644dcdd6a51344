/*
 * Records whether the setup wizard has been initialized by storing a string under
 * wizard.initialized.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;

import app.util.Prefs;

public class WizardState
{
    public static boolean isWizardInitialized(Context context)
    {
        String key = "wizard.initialized";
        // Any stored value counts; only a missing one means not initialized.
        return Prefs.getString(context, key) != null;
    }

    public static void setWizardInitialized(Context context)
    {
        String key = "wizard.initialized";
        Prefs.putString(context, key, "1");
    }
}
