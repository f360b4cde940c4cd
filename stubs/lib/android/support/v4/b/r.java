// Stand-in for support-v4 Fragment (android.support.v4.app.Fragment, obfuscated as b.r): the
// fragment rides on a framework android.app.Fragment (Host) that the framework FragmentManager
// drives, and Host hands every lifecycle callback on to this object.
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class r {

    private Bundle arguments;
    private Host host;
    private z childManager;

    public r() {
    }

    /** The framework fragment that carries this one; made on first use by a transaction. */
    Host host() {
        if (host == null) {
            host = new Host();
            host.owner = this;
        }
        return host;
    }

    static r ownerOf(android.app.Fragment f) {
        return f instanceof Host ? ((Host) f).owner : null;
    }

    View view() {
        return host == null ? null : host.getView();
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public FragmentActivity getActivity() {
        return host == null ? null : (FragmentActivity) host.getActivity();
    }

    public Context getContext() {
        return host == null ? null : host.getContext();
    }

    public Resources getResources() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return host.getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public boolean isAdded() {
        return host != null && host.isAdded();
    }

    public z getChildFragmentManager() {
        if (childManager == null) {
            childManager = new z(host().getChildFragmentManager());
        }
        return childManager;
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host().startActivityForResult(intent, requestCode);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Framework fragment that hosts an r; public static so the framework accepts it. */
    public static class Host extends android.app.Fragment {
        r owner;

        public Host() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                // Re-made by the framework without its owner: nothing to show, so leave.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner == null ? null : owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (owner != null) owner.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (owner != null) owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (owner != null) owner.onResume();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (owner != null) owner.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (owner != null) owner.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (owner != null) owner.onActivityResult(requestCode, resultCode, data);
        }
    }
}
