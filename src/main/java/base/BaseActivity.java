/*
 * Subclasses must call super.onCreate first, because that call sets firebaseAnalytics; before it
 * the field is null.
 */
package base;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import br.com.teldelia.mobile.R;

/**
 * Base of every screen: a lifecycle and view model owner with an action bar, analytics and the
 * error dialog.
 */
public class BaseActivity extends ComponentActivity {

    public FirebaseAnalytics firebaseAnalytics;

    /** Set while the screen waits for the API. */
    public boolean busy, processing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public void setActionBarTitle(String title) {
        // Uses the platform action bar of the activity's window.
        getActionBar().setTitle(title);
    }

    public void showErrorMessage(String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.bt_Ok, null)
                .show();
    }
}
