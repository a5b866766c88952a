// Stand-in for the PictureSelector library's RxPermissions (not on a registry): reports the state of
// runtime permissions as an Observable, asking the user for the ones the app does not hold yet.
package com.luck.picture.lib.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission per name: at once when the app holds them all, else after the user has
     * answered the request for the ones it does not hold.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // The held check runs when requestEach is called, whereas RxPermissions checks when the
        // Observable is subscribed to. An Observable kept and subscribed to later here still
        // reflects the state at the time of the call.
        final List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (!held(activity, name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            List<Permission> states = new ArrayList<>();
            for (String name : permissions) {
                states.add(new Permission(true));
            }
            return Observable.fromIterable(states);
        }
        FragmentManager fragments = activity.getSupportFragmentManager();
        RequestFragment found = (RequestFragment) fragments.findFragmentByTag(TAG);
        if (found == null) {
            found = new RequestFragment();
            fragments.beginTransaction().add(found, TAG).commitNow();
        }
        final RequestFragment fragment = found;
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                fragment.emitter = emitter;
                fragment.permissions = permissions;
                fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    private static boolean held(Context context, String name) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /** Headless fragment that makes the request and receives the user's answer, which FragmentActivity routes to it. */
    public static class RequestFragment extends Fragment {
        private ObservableEmitter<Permission> emitter;
        private String[] permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            for (String name : permissions) {
                emitter.onNext(new Permission(held(getActivity(), name)));
            }
            emitter.onComplete();
            emitter = null;
        }
    }
}
