/*
 * Inflates the subclass layout in onCreateView and hands the view to initView(View) once it
 * exists. It also offers toast, route-opening and query-reading helpers that mirror
 * BaseActivity's. The static getQueryParameter(Intent, String) is the single lookup both base
 * classes call. Permission results are checked by hasAllPermissionsGranted, and
 * allPermissionsAllow and permissionDeny are empty hooks for subclasses.
 */
package com.dalvolor.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/** Base fragment: inflates getLayoutId() and hands the view to initView(View). */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself. A layout id of 0 returns no view, and then onViewCreated, and so initView, is
        // not called.
        return getLayoutId() == 0 ? null : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void initView(View view) {
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(String route) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(route)));
    }

    protected String getQueryParameter(String name) {
        return getQueryParameter(getActivity().getIntent(), name);
    }

    /** The value from the intent's route query, else from its extras. */
    protected static String getQueryParameter(Intent intent, String name) {
        Uri uri = intent.getData();
        String value = uri != null && uri.isHierarchical() ? uri.getQueryParameter(name) : null;
        return value != null ? value : intent.getStringExtra(name);
    }

    protected boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array has no failing entry, so it counts as all granted and returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void allPermissionsAllow(int requestCode) {
    }

    protected void permissionDeny(int requestCode) {
    }
}
