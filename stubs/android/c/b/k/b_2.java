/*
 * Stand-in for the support library's alert dialog under its obfuscated name; a_2 is its builder,
 * over the framework's AlertDialog.Builder.
 */
package c.b.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b_2 {
    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }

        public a_2 c(int iconId) {
            setIcon(iconId);
            return this;
        }

        @Override
        public a_2 setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        public a_2 e(CharSequence message) {
            setMessage(message);
            return this;
        }

        public a_2 h(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public a_2 f(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }
    }
}
