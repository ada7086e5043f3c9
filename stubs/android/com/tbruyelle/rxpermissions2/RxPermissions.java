// Stand-in for RxPermissions (not served by any registry): asks for runtime permissions through a
// headless support Fragment and emits the answer as an io.reactivex Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    static final String FRAGMENT_TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * On subscribe, asks for the permissions not granted yet (none asked if all are granted) and
     * emits one Permission for all of them, then completes: granted if every one is granted,
     * shouldShowRequestPermissionRationale if a denied one may be asked for again. Must be
     * subscribed on the main thread; the answer is emitted there.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onNext(new Permission(TextUtils.join(", ", permissions), true, false));
                    emitter.onComplete();
                    return;
                }
                final String[] asked = missing.toArray(new String[0]);
                getFragment().request(asked, new ResultCallback() {
                    @Override
                    public void onResult(String[] answered, int[] grantResults) {
                        emitter.onNext(combine(permissions, asked, answered, grantResults));
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * An asked permission is granted only if the answer grants it; one missing from the answer (a
     * cancelled request answers with nothing) counts as denied.
     */
    private Permission combine(String[] all, String[] asked, String[] answered, int[] grantResults) {
        Set<String> grantedNow = new HashSet<>();
        for (int i = 0; i < answered.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedNow.add(answered[i]);
            }
        }
        boolean granted = true;
        boolean rationale = false;
        for (String permission : asked) {
            if (!grantedNow.contains(permission)) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        return new Permission(TextUtils.join(", ", all), granted, rationale);
    }

    private ResultFragment getFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    interface ResultCallback {
        void onResult(String[] permissions, int[] grantResults);
    }

    /**
     * Headless fragment that makes the requests and receives their answers.
     */
    public static class ResultFragment extends Fragment {

        private final SparseArray<ResultCallback> callbacks = new SparseArray<>();
        private int nextRequestCode = 1;

        void request(String[] permissions, ResultCallback callback) {
            int requestCode = nextRequestCode;
            // Fragment request codes must fit in 16 bits.
            nextRequestCode = nextRequestCode % 0xffff + 1;
            callbacks.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            ResultCallback callback = callbacks.get(requestCode);
            if (callback != null) {
                callbacks.remove(requestCode);
                callback.onResult(permissions, grantResults);
            }
        }
    }
}
