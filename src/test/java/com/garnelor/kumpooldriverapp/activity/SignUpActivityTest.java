/*
 * Exercises the sign-up form's photo and document slots with Robolectric. open() waits for the
 * loading indicator to disappear and lays out the form. pickImages and pickPdf tap a slot, take
 * the picker intent that was started for a result and answer it as the system would, registering
 * content for each returned URI with the shadow content resolver. The tests then check list sizes,
 * the select and delete controls, file names, toasts and where the back button leads.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class SignUpActivityTest extends AppTest {
    /**
     * A counter shared by every pickImages call in the JVM, so each returned URI is unique. It is
     * never reset between tests.
     */
    private static int picked;

    /** A sign-up opened with these extras, its lists answered and its form laid out. */
    public static SignUpActivity open(Intent intent) {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // Waits until the progress view is GONE before laying out, so tests act on the finished
        // form.
        waitUntil(() -> a.findViewById(ViewIds.progress).getVisibility() == View.GONE);
        layout(a);
        return a;
    }

    /** Taps a photo slot's add cell and hands the picker's images back as the system does (none: cancelled). */
    public static void pickImages(Activity a, int listId, int count) {
        // Laying out first gives the RecyclerView its view holders, and position 0 is the add
        // cell.
        layout(a);
        ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric records a start-for-result in both queues. This drops the plain record so a
        // later nextStarted sees only newer starts.
        shadowOf(a).getNextStartedActivity();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            Uri uri = Uri.parse("content://media/picker/" + picked++);
            // Each image is a real 200 by 100 PNG. The supplier hands out a fresh stream on every
            // read, so the app can open the same URI more than once.
            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
            // The first URI creates the ClipData and the rest are added to it. With a count of
            // zero the clip stays null.
            if (clip == null) clip = ClipData.newRawUri(null, uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Zero images are reported as a cancel with no data.
        shadowOf(a).receiveResult(request, count > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, count > 0 ? result : null);
        shadowOf(Looper.getMainLooper()).idle();
        layout(a);
    }

    /** Taps a document slot and hands back a PDF of this name and size as the document picker does. */
    private static void pickPdf(Activity a, View slot, String name, long size) {
        slot.findViewById(ViewIds.documentName).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        Uri uri = Uri.parse("content://documents/" + name);
        // The stream holds only a short PDF header; the size the app sees comes from the cursor
        // below.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("%PDF-1.4".getBytes()));
        // The cursor answers the name-and-size query. The SIZE column maps to index 0 and any
        // other column to 1, getLong always returns the given size and getString returns the name.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return OpenableColumns.SIZE.equals(column) ? 0 : 1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public long getLong(int column) { return size; }
            @Override public String getString(int column) { return name; }
            @Override public void close() { }
        });
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosArePickedViewedSelectedAndDeletedAndBackClosesTheSlotFirst() {
        SignUpActivity a = open(new Intent());
        View slot = a.findViewById(ViewIds.icSection);
        View select = slot.findViewById(ViewIds.slotLabel), delete = slot.findViewById(ViewIds.slotImage);
        RecyclerView photos = a.findViewById(ViewIds.icRecycler);
        // The select control stays hidden while the slot holds no photo.
        assertEquals(View.INVISIBLE, select.getVisibility());

        pickImages(a, ViewIds.icRecycler, 2);
        // Two photos plus the add cell make 3 items.
        assertEquals(3, photos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, select.getVisibility());

        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment viewer = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DisplayImageDialog");
        assertNotNull(((ImageView) viewer.getView().findViewById(ViewIds.image)).getDrawable());
        viewer.getView().findViewById(ViewIds.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        select.performClick();
        layout(a);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Pressing delete with nothing ticked only shows a toast.
        assertEquals("Please select photo(s)", ShadowToast.getTextOfLatestToast());
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(((CheckBox) photos.findViewHolderForAdapterPosition(2).itemView.findViewById(ViewIds.checkBox)).isChecked());
        // After the ticked row is rebound, delete must still remove exactly one photo, taking the
        // list from 3 items to 2, and selection mode ends.
        photos.getAdapter().bindViewHolder(photos.findViewHolderForAdapterPosition(2), 1); // the ticked row recycled for another photo
        delete.performClick();
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(View.VISIBLE, select.getVisibility());

        select.performClick();
        // The first back press only leaves selection mode. The second leaves the screen for phone
        // verification and finishes it.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(VerifyPhoneNumberActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void documentsArePickedNamedAndRemovedAndTooLargeOnesRefused() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The country is set before the form opens, and with it the logcard slot must be visible.
        shadowOf(telephony).setNetworkCountryIso("sg");
        SignUpActivity a = open(new Intent());
        View logcard = a.findViewById(ViewIds.logcardSection), ownership = a.findViewById(ViewIds.ownershipSection);
        TextView logcardName = logcard.findViewById(ViewIds.documentName), ownershipName = ownership.findViewById(ViewIds.documentName);
        assertEquals(View.VISIBLE, logcard.getVisibility());

        pickPdf(a, logcard, "logcard.pdf", 200_000);
        assertEquals("logcard.pdf", logcardName.getText().toString());
        assertEquals(View.VISIBLE, logcard.findViewById(ViewIds.removeButton).getVisibility());
        // Remove resets the slot to the selectFile label and hides the remove button again.
        logcard.findViewById(ViewIds.removeButton).performClick();
        assertEquals(a.getString(StringRes.selectFile), logcardName.getText().toString());
        assertEquals(View.INVISIBLE, logcard.findViewById(ViewIds.removeButton).getVisibility());

        // 12 × 1024 × 1024 is 12,582,912 bytes, above the 10 MB limit, so the file is refused with
        // a toast and the slot keeps its label.
        pickPdf(a, ownership, "ownership.pdf", 12L * 1024 * 1024);
        assertEquals("The file is larger than 10 MB.", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(StringRes.selectFile), ownershipName.getText().toString());

        // A cancelled pick on the driving-licence list reports that its photo is required.
        pickImages(a, ViewIds.drivingLicenseRecycler, 0);
        assertEquals(a.getString(StringRes.errorDrivingLicensePhotoRequired), ShadowToast.getTextOfLatestToast());
    }
}
