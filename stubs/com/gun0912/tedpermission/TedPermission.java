package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TedPermission library, which no registry here serves: it hands the request on
 * to Dexter, which asks the user for the permissions still missing (through DexterActivity) and
 * reports the answer, granted or the names denied, to the listener.
 */
public class TedPermission {

    private final Context context;
    private String[] permissions = new String[0];
    private PermissionListener listener;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        // Casts the context to Activity, so any other context throws ClassCastException;
        // TedPermission itself accepts any context, since it asks through its own activity.
        Dexter.withActivity((Activity) context)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            listener.onPermissionGranted();
                            return;
                        }
                        ArrayList<String> denied = new ArrayList<String>();
                        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                            denied.add(response.getPermissionName());
                        }
                        listener.onPermissionDenied(denied);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }
}
