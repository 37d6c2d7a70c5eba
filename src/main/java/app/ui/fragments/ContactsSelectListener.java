/*
 * Carries out the action chosen in the contacts list, reaching the fragment and its activity
 * through the ContactsClickListener that created it. Calls and messages pass the phone number to
 * the activity. A photo is turned into a bitmap and shown in an image dialog. A remark appears in
 * a dialog with only an OK button, and clear-all reloads the jobs.
 */
package app.ui.fragments;

import android.graphics.Bitmap;

import app.util.ImageLoader;

class ContactsSelectListener implements PointListDialog.PointActionListener {
    private final ContactsClickListener clickListener;

    ContactsSelectListener(ContactsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCall(String phone) {
        clickListener.callback.owner.activity.dialPhone(phone);
    }

    @Override
    public void onMessage(String phone) {
        clickListener.callback.owner.activity.sendMessage(phone);
    }

    @Override
    public void onPhoto(String photo) {

        // When no bitmap comes back, nothing is shown.
        Bitmap bitmap = ImageLoader.toBitmap(photo);

        if (bitmap != null) {
            NextStopFragment fragment = clickListener.callback.owner;

            // The bitmap is handed to the activity before the argument-less image dialog is shown.
            fragment.activity.showImage(bitmap);
            ImageDialogFragment.newInstance().show(fragment.activity.getSupportFragmentManager(), "DisplayImageDialog");
        }
    }

    @Override
    public void onRemark(String remark) {
        // show read-only dialog
        ActionDialogFragment.newOkDialog(remark, "", "OK")
                .show(clickListener.callback.owner.activity.getSupportFragmentManager(), "remarkDialog");
    }

    @Override
    public void onClearAll() {
        clickListener.callback.owner.reloadJobs();
    }
}
