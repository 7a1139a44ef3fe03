/*
 * Stand-in for the support library's activity base under its obfuscated name (not on Maven
 * Central): a plain framework Activity; o() gives its action bar.
 */
package c.b.k;

import android.app.Activity;

public class c_2 extends Activity {
    public a_2 o() {
        return getActionBar() == null ? null : new a_2(getActionBar());
    }
}
