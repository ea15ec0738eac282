package com.db.policylib.permission;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class PermissionFragment extends Fragment {
    private static String permissionsKey = "permissions";
    private static String requestCodeKey = "request";
    /**
     * Each fragment holds its own request; the fragment is retained across configuration changes
     * so the request still gets its result.
     */
    private PermissionRequest callback;

    public static PermissionFragment newInstance(PermissionRequest request, ArrayList<String> permissions, int code) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(permissionsKey, permissions);
        bundle.putInt(requestCodeKey, code);
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(bundle);
        fragment.callback = request;
        fragment.setRetainInstance(true);
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below API 23 no request is made and no result ever arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = getArguments().getStringArrayList(permissionsKey);
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    getArguments().getInt(requestCodeKey));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The fragment removes itself after forwarding the result, so each instance serves a
        // single request. A fragment restored after the process was killed has no request left.
        if (callback != null) {
            callback.onPermissionsResult(requestCode, permissions, grantResults);
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    public void showFragment(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added without a view or container and found only by its class name tag.
        fragmentTransaction.add(this, getClass().getName());
        fragmentTransaction.commit();
    }

}
