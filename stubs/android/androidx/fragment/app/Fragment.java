/*
 * Stand-in for androidx's Fragment (an AAR, not on a Maven class path): the framework's Fragment.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
