/*
 * Stand-in for the material library's bottom-sheet dialog fragment under its obfuscated name: the
 * framework's DialogFragment.
 */
package d.b.a.f.o;

import android.app.DialogFragment;

public class b_2 extends DialogFragment {
}
