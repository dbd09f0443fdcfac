package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment base, on android.app.Fragment. The framework's
 * callbacks are handed on to the short hooks that subclasses override.
 */
public class f extends Fragment {
    /**
     * The fragment's arguments.
     */
    public Bundle q;
    /**
     * The fragment's view.
     */
    public View S;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In this stub q is filled only here, so it is null before onCreate, while the support
        // library's Fragment holds its arguments from setArguments on.
        q = getArguments();
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        S = a(inflater, container);
        return S;
    }

    @Override
    public void onDestroyView() {
        g();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        c();
        super.onDetach();
    }

    public void a(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void g() {
    }

    public void a(Activity activity) {
    }

    public void c() {
    }

    public final Activity i() {
        return getActivity();
    }

    public final Resources j() {
        return getResources();
    }
}
