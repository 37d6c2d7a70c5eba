/*
 * Shows one image in a full-screen, title-less dialog with a close button. The image comes from a
 * URL passed in the arguments and loaded through ImageLoader, or, when there are no arguments,
 * from the hosting BaseActivity's cached bitmap. onCreateDialog builds the window around a
 * placeholder view. DialogFragment then puts the view inflated in onCreateView into that dialog,
 * and onViewCreated fills it.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;
import app.ui.base.BaseActivity;
import app.util.ImageLoader;

public class ImageDialogFragment extends DialogFragment {

    public static ImageDialogFragment newInstance() {
        return new ImageDialogFragment();
    }

    /**
     * Stores the URL under the key "URL", which onViewCreated reads back; newInstance sets no
     * arguments, which selects the cached-bitmap path instead.
     */
    public static ImageDialogFragment newUrlDialog(String imageUrl) {
        final ImageDialogFragment fragment = new ImageDialogFragment();
        final Bundle args = new Bundle();
        args.putString("URL", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageDialogFragment() {}

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        final Bundle args = getArguments();
        if (args != null) {
            final String imageUrl = args.getString("URL");
            // A missing or invalid URL leaves the ImageView empty; a bundle that exists but has no
            // URL does not fall back to the cached bitmap.
            if (imageUrl != null && URLUtil.isValidUrl(imageUrl)) {
                final ImageView imgView = view.findViewById(ViewIds.image);
                ImageLoader.load(imgView, imageUrl);
            }
        } else {
            // The host must be a BaseActivity, or this cast throws.
            final BaseActivity activity = (BaseActivity) getActivity();
            // A recycled bitmap cannot be drawn, so it is skipped and the ImageView stays empty.
            if (activity != null && !activity.isImageRecycled() && activity.getCachedBitmap() != null) {
                ((ImageView) view.findViewById(ViewIds.image)).setImageBitmap(activity.getCachedBitmap());
            }
        }

        Button closeBtn = view.findViewById(ViewIds.closeButton);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss, this still closes the dialog after the host has saved its state,
                // instead of throwing.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Placeholder content only; the layout returned by onCreateView replaces it.
        final View view = new LinearLayout(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(view);

        final Window wnd = dlg.getWindow();
        if(wnd != null) {
            // The transparent background lets only the inflated layout show, and the window is
            // stretched to fill the screen.
            wnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            wnd.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(LayoutIds.imageDialog, container, false);
    }
}
