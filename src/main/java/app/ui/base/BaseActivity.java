/*
 * Shared base for the app's activities. It tracks connectivity through a receiver that subclasses
 * register, shows message dialogs only while the activity is alive, and swaps fragments in one
 * container. It also holds one bitmap that an image dialog reads back. All of its state belongs to
 * the activity instance: the offline bar, a request code that callers set and read, and the cached
 * bitmap.
 */
package app.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import app.driver.ui.AttributeIds;
import app.driver.ui.ViewIds;
import app.ui.fragments.MessageDialogFragment;
import app.util.NetworkUtils;

/**
 * Base of the app's screens: connectivity indicator, message dialogs, the fragment shown in the
 * screen's ViewIds.fragmentContainer, and the bitmap that ImageDialogFragment displays.
 */
public class BaseActivity extends AppCompatActivity {
    private int requestCode;
    private Bitmap cachedBitmap;
    private Snackbar offlineBar;

    /** Subclasses register these for ConnectivityManager.CONNECTIVITY_ACTION. */
    protected BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setOnline(NetworkUtils.isConnected(context));
        }
    };

    /** Shows a lasting "no connection" bar while offline and removes it once online. */
    public void setOnline(boolean online) {
        // Checking offlineBar against null makes repeated events harmless: several offline events
        // show a single bar, and several online events do nothing after the first.
        if (online && offlineBar != null) {
            offlineBar.dismiss();
            offlineBar = null;
        } else if (!online && offlineBar == null) {
            offlineBar = Snackbar.make(findViewById(android.R.id.content),
                    "No Connection. Please verify your internet connection.", Snackbar.LENGTH_INDEFINITE);
            offlineBar.show();
        }
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public void showErrorDialog(String title, String message, String tag) {
        // Skipped while the activity is finishing or destroyed, when there is no live screen to
        // show the dialog on.
        if (!isFinishingOrDestroyed())
            MessageDialogFragment.newMessage(title, message).show(getSupportFragmentManager(), tag);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate)
            ft.setCustomAnimations(AttributeIds.enterAnimation, AttributeIds.exitAnimation);
        // replace removes whatever fragment is in the container; with addToBackStack, pressing
        // back restores that fragment.
        ft.replace(ViewIds.fragmentContainer, fragment);
        if (addToBackStack)
            ft.addToBackStack(null);
        // commit is scheduled rather than run at once, so getCurrentFragment can still return the
        // old fragment right after this call.
        ft.commit();
    }

    public void setDisplayImage(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public boolean isImageRecycled() {
        // Returns false when no bitmap is cached, so callers also need to check getCachedBitmap
        // for null.
        return cachedBitmap != null && cachedBitmap.isRecycled();
    }
}
