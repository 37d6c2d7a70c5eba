package app.ui.fragments;

import android.graphics.Bitmap;

import app.util.ImageLoader;

/**
 * Routes the actions picked in the pickup point list to the activity or to dialogs.
 */
class ContactsSelectListener implements PointListDialog.PointActionListener {
    private final ContactsClickListener clickListener;

    ContactsSelectListener(ContactsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPickAddress(String address) {
        clickListener.callback.fragment.activity.dialPhone(address);
    }

    @Override
    public void onPickPhone(String phone) {
        clickListener.callback.fragment.activity.sendMessage(phone);
    }

    @Override
    public void onPickName(String name) {

        // The name value is used as the image source. When no bitmap comes back, nothing is shown.
        Bitmap bitmap = ImageLoader.loadBitmap(name);

        if (bitmap != null) {
            NextStopFragment fragment = clickListener.callback.fragment;

            fragment.activity.showImage(bitmap);
            // The bitmap is handed to the activity first, because the dialog is created without
            // it.
            ImageDialogFragment.newInstance().show(fragment.activity.getSupportFragmentManager(), "DisplayImageDialog");
        }
    }

    @Override
    public void onPickNote(String note) {
        // show read-only dialog
        ActionDialogFragment.newOkDialog(note, "", "OK")
                .show(clickListener.callback.fragment.activity.getSupportFragmentManager(), "remarkDialog");
    }

    @Override
    public void onClearAll() {
        // Clear all only reloads the jobs.
        clickListener.callback.fragment.reloadJobs();
    }
}
