package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.f;

/**
 * Stand-in for the support library's activity base, on android.app.Activity. f() gives the
 * fragment manager of the screen.
 */
public class c extends Activity {
    private final Fragments fragments = new Fragments();

    public final Fragments f() {
        return fragments;
    }

    public final class Fragments {
        /**
         * The fragment with that id, or null when the screen has none.
         */
        public f a(int id) {
            return (f) getFragmentManager().findFragmentById(id);
        }
    }
}
