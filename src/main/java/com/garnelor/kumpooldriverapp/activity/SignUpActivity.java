/*
 * Hosts the sign-up form (SignUpFragment) and provides its pickers and navigation. The fragment
 * calls launchImagePicker or launchPdfPicker with a slot code, which is saved with setRequestCode
 * before the picker opens. When the picker returns, onPhotosPicked or onDocumentPicked reads that
 * code back with getRequestCode. They then pass decoded bitmaps, or a PDF's name and Base64 text,
 * to the current fragment for that slot. Back handling depends on which fragment is showing, and
 * navigateAfterSignUp picks the next screen from a stored flag. Both result launchers are
 * registered in onCreate, as the activity result API requires.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.ui.base.BaseActivity;

import app.driver.ui.AttributeIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.StringRes;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;

import app.ui.fragments.SignUpFragment;
import app.ui.fragments.WebViewFragment;

import app.util.BitmapUtils;
import app.util.NetworkUtils;
import app.util.ToolbarUtils;

public class SignUpActivity extends BaseActivity
{
    /**
     * The first list holds the older storage permissions. The second holds the per-media-type
     * permissions that replace READ_EXTERNAL_STORAGE from Android 13. Both also ask for CAMERA.
     */
    public static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public static String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES,  Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA};
    private ActivityResultLauncher<String[]> pdfPickerLauncher;
    private ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher;
    private View progressView;
    /**
     * Read from the IsFromLandingActivity extra; decides which screen Back returns to when the
     * form has no images.
     */
    private boolean isFromLanding = false;
    /**
     * Acts only for the listed image slot codes; a non-empty selection under any other code is
     * dropped. An empty selection (the picker was cancelled) or a set of URIs that yields no
     * bitmaps makes the fragment show that slot's message. For example, code 347 with three URIs
     * loads three bitmaps and passes them with 347 to setSlotBitmaps.
     */
    private void onPhotosPicked(List<Uri> uris) {
        int code = getRequestCode();
        Log.d("PhotoPicker", "Number of items selected: " + uris.size() + " code: " + code);

        if (!uris.isEmpty()) {
            if (code == 347 || code == 348 || code == 349 || code == 351 || code == 352 || code == 353 || code == 356) {
                List<Bitmap> bitmaps = BitmapUtils.loadBitmaps(this, uris);
                if (bitmaps != null && !bitmaps.isEmpty()) {
                    sendImages(bitmaps, code);
                } else {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof SignUpFragment) {
                        ((SignUpFragment) fragment).showSlotMessage(code);
                    }
                }
            }
        } else {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof SignUpFragment) {
                ((SignUpFragment) fragment).showSlotMessage(code);
            }
        }
    }
    /**
     * Handles only the two document slot codes 354 and 355. A null URI (picker cancelled) shows
     * that slot's message. Otherwise the file size is read from the provider's SIZE column and
     * checked against a 10 MB limit. The display name is then resolved, and the content is
     * Base64-encoded and handed to the fragment with the slot code.
     */
    private void onDocumentPicked(Uri uri) {
        int code = getRequestCode();
        if ((code == 354 || code == 355)) {
            if (uri != null) {
                String filePath = uri.toString();
                File file = new File(filePath);
                String fileAbsolutePath = file.getAbsolutePath();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                long fileSize = cursor.getLong(sizeIndex);
                cursor.close();
                // Integer division rounds down to whole megabytes. So 11,429,478 bytes (about 10.9
                // MB) becomes 10 and is accepted, while 11,534,336 bytes becomes 11 and is
                // rejected.
                long fileSizeInMB = fileSize / 1024 / 1024;
                long MAX_SIZE_IN_MB = 10;
                if (fileSizeInMB > MAX_SIZE_IN_MB) {
                    showFileTooLargeError((int) MAX_SIZE_IN_MB);
                } else {
                    Cursor returnCursor = null;
                    String name = null;
                    // Content URIs get the provider's DISPLAY_NAME, file URIs get the last path
                    // segment, and any other scheme leaves the name null.
                    if (filePath.startsWith("content://")) {
                        try {
                            returnCursor = getContentResolver().query(uri, null, null, null, null);
                            if (returnCursor != null && returnCursor.moveToFirst()) {
                                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                if (nameIndex >= 0) {
                                    name = returnCursor.getString(nameIndex);
                                }
                            }
                        } finally {
                            returnCursor.close();
                        }
                    } else if (filePath.startsWith("file://")) {
                        name = file.getName();
                    }
                    String encodedPdf = encodeUriToBase64(uri);
                    // A document that could not be read whole is not set.
                    if (encodedPdf != null)
                        sendFileInfo(name, encodedPdf, code);
                }
            } else {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof SignUpFragment) {
                    ((SignUpFragment) fragment).showSlotMessage(code);
                }
            }
        }
    }
    /**
     * Like the two forwarders below, this reaches the form only when the current fragment is a
     * SignUpFragment; otherwise the call is dropped.
     */
    private void showFileTooLargeError(int limitMb) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SignUpFragment) {
            ((SignUpFragment) fragment).showFileTooLargeToast(limitMb);
        }
    }
    private void sendFileInfo(String name,String encodePdf,int code) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SignUpFragment) {
            ((SignUpFragment) fragment).setDocumentImage(name,encodePdf,code);
        }
    }
    private void sendImages(List<Bitmap> bitmaps, int code) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SignUpFragment) {
            ((SignUpFragment) fragment).setSlotBitmaps(bitmaps, code);
        }
    }
    /**
     * Reads the whole stream into memory in 1 KB chunks and returns it as Base64 with DEFAULT
     * flags, which wraps the text in lines. An IOException while opening or reading returns null,
     * which onDocumentPicked treats as "do not set".
     */
    public String encodeUriToBase64(Uri uri) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            inputStream = getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[1024];
            int bytesRead;
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
    }

    /**
     * When the form already holds images, the fragment decides what Back does. With no images, the
     * user leaves for the landing or phone verification screen, depending on isFromLanding, and
     * this activity finishes. A WebViewFragment on top is popped to return to the previous
     * fragment.
     */
    @Override
    public void onBackPressed()
    {
        Fragment current = getCurrentFragment();


        if (current instanceof SignUpFragment) {
            SignUpFragment f = (SignUpFragment) current;
            if (f.hasAnyImage())
                f.handleBackPress();
            else {
                Intent intent;

                intent = new Intent(this, isFromLanding ? LandingActivity.class
                        : VerifyPhoneNumberActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(AttributeIds.enterAnimation,
                        AttributeIds.exitAnimation);
            }


        } else if(current instanceof WebViewFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Reads the phoneVerified flag from default shared preferences, treating a missing flag as
     * false. It goes to login when set and to the launch screen otherwise, then finishes this
     * activity.
     */
    public void navigateAfterSignUp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                this);
        boolean isVerified = prefs.getBoolean(
                "phoneVerified", false);
        Intent intent;
        if (isVerified) {
            // Phone verified, go to login
            intent = new Intent(this, LoginActivity.class);
        } else {
            // Phone not verified, start again from the launch screen
            intent = new Intent(this, LaunchActivity.class);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(AttributeIds.enterAnimation,
                AttributeIds.exitAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        setContentView(LayoutIds.signUpActivity);
        // toolbar

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                ThemeResources.actionBarBackground)));
        getSupportActionBar().setElevation(20);

        // The navigation icon is tinted through its drawable; a null drawable is skipped.
        ImageButton mImageButton = (ImageButton) ToolbarUtils.getNavigationIconView(toolbar);
        Drawable icon = mImageButton.getDrawable();
        int color = ContextCompat.getColor(this, ThemeResources.navigationIconTint);

        if (icon != null)
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // The container and title are hidden with INVISIBLE, so they keep their layout space.
        Toolbar actionbar = findViewById(ViewIds.toolbarContainer);
        actionbar.setVisibility(View.INVISIBLE);

       TextView title = findViewById(ViewIds.toolbarTitle);
        title.setVisibility(View.INVISIBLE);

        progressView = findViewById(ViewIds.progressView);

        // listeners


        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(connectivityReceiver, intentFilter);



        // The picker caps a selection at 5 items. Results go to onPhotosPicked, which relies on
        // the request code set just before launch.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(5),  // Limit to 5 images
                uris -> onPhotosPicked(uris));

        pdfPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                uri -> onDocumentPicked(uri)
        );

        // With no extras, the fragment gets type 0 and Back goes to phone verification; getInt
        // also returns 0 when the tnc key is missing.
        Bundle bundle = getIntent().getExtras();



        int type = 0;
        if (bundle != null) {
            isFromLanding = bundle.getBoolean("IsFromLandingActivity", false);
            type = bundle.getInt("tnc");

        }

        showFragment(SignUpFragment.newInstance(type), true, false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * The toolbar up arrow goes through onBackPressed so it follows the same routing. Every item
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Syncs the online state with the current connection each time the activity resumes,
        // independently of broadcasts.
        setOnline(NetworkUtils.isConnected(this));
    }
    /**
     * The code is stored before launching because the result callback has no other way to know
     * which slot to fill.
     */
    public void launchImagePicker(int code, boolean freeCamera) {
        setRequestCode(code);

        imagePickerLauncher.launch(
                new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build()
        );
    }
    /**
     * Only PDF documents are offered; the chosen URI goes to onDocumentPicked under the stored
     * code.
     */
    public void launchPdfPicker(int code) {
        setRequestCode(code);
        pdfPickerLauncher.launch(new String[]{"application/pdf"});

    }
    /**
     * Safe to call before onCreate has found progressView. Hidden means INVISIBLE, not GONE.
     */
    public void setProgressVisible(boolean visible)
    {
        if(progressView != null)
            progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity's state has been
     * saved, at the cost that it may not be restored.
     */
    public void showRequestSubmittedDialog() {
        RequestSubmittedDialog d = RequestSubmittedDialog.newInstance();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(d, null);
        ft.commitAllowingStateLoss();

    }

    /**
     * Not cancelable, so OK is the only way to close it. OK has no action of its own, but the
     * dismissal runs the activity's back routing through onDismiss.
     */
    public static class RequestSubmittedDialog extends DialogFragment
    {
        public static RequestSubmittedDialog newInstance()
        {
            RequestSubmittedDialog f = new RequestSubmittedDialog();
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle("Request Submitted")
                    .setCancelable(false)
                    .setMessage(getString(StringRes.requestSubmittedMessage))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });

            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            // With a form that has no images this leaves sign-up for the landing or phone
            // verification screen; with images the fragment's handleBackPress decides.
            requireActivity().onBackPressed();
        }
    }
}
