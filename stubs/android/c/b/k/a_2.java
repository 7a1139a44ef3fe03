/*
 * Stand-in for the support library's action bar under its obfuscated name: wraps the framework's
 * ActionBar; s(boolean) shows the home button as up.
 */
package c.b.k;

import android.app.ActionBar;

public class a_2 {
    public final ActionBar actionBar;

    public a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void s(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
