/*
 * Asks for runtime permissions in batches. request filters out the permissions already granted; if
 * any remain, it registers a one-off launcher on the activity's result registry, launches it, and
 * unregisters it when the result arrives. The requestStart overloads wrap request, either with the
 * fixed location pair or with a hook that runs before the system prompt. A shared counter gives
 * each registration its own key, so overlapping requests do not collide.
 */
package com.vellarex.ibd.base.model.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Runtime permissions through the activity's result registry. Status 0 = all granted, 1 = refused. */
public class PermissionXUtils {
    public static final PermissionXUtils instance = new PermissionXUtils();

    public static PermissionXUtils getInstance() {
        return instance;
    }

    public interface PermissionCallback {
        void onSuccess(int status);
    }

    public final String[] camera = {Manifest.permission.CAMERA};
    public final String[] phone = {Manifest.permission.CALL_PHONE};
    /**
     * From API 33, images are read with READ_MEDIA_IMAGES instead of storage read access, so the
     * array holds whichever of the two applies to the device.
     */
    public final String[] imagesPermission = {Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
    private final String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Source of registry keys; being atomic keeps keys distinct even when requests come from
     * several threads.
     */
    private final AtomicInteger seq = new AtomicInteger();

    public void request(FragmentActivity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        // Nothing to ask: the callback runs at once, on the calling thread, with status 0.
        if (missing.isEmpty()) {
            callback.onSuccess(0);
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // Registering by key, not through registerForActivityResult, is allowed after the activity
        // has started. Such a launcher is not tied to any lifecycle, though, so it has to be
        // unregistered by hand.
        launcher[0] = activity.getActivityResultRegistry().register("permission_" + seq.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    // An empty result map, as when the request is interrupted, or any false entry
                    // counts as refused: asking for CAMERA and being denied gives 1.
                    callback.onSuccess(result.isEmpty() || result.containsValue(false) ? 1 : 0);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    /** Location permissions. */
    public void requestStart(FragmentActivity activity, PermissionCallback callback) {
        request(activity, location, callback);
    }

    /** Shows [explain] when it has to ask. */
    public void requestStart(FragmentActivity activity, String[] permissions, String explain, PermissionCallback callback) {
        // Both lambdas return Unit.INSTANCE because Java is implementing Kotlin function types
        // here.
        requestStart(activity, permissions, () -> {
            Toast.makeText(activity, explain, Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
        }, status -> {
            callback.onSuccess(status);
            return Unit.INSTANCE;
        });
    }

    /** [onAsk] runs before the system asks; [onResult] gets the status. */
    public void requestStart(FragmentActivity activity, String[] permissions, Function0<Unit> onAsk, Function1<Integer, Unit> onResult) {
        // onAsk runs at most once and only when some permission is missing; request then checks
        // again and asks only for the missing ones.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                onAsk.invoke();
                break;
            }
        }
        // The method reference adapts the Kotlin Function1 to PermissionCallback, and the int
        // status is boxed to Integer.
        request(activity, permissions, onResult::invoke);
    }

    /** Opens the gallery; the picked image comes back to the fragment's onActivityResult. */
    public void openLocalImage(Fragment fragment, int requestCode) {
        // ACTION_PICK over the MediaStore images collection; requestCode lets the fragment tell
        // this result apart from others.
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }
}
