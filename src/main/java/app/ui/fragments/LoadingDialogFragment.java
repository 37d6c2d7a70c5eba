/*
 * Builds a loading dialog that the user cannot cancel. The factories store the message under the
 * key "Loading.." and an optional description under "DESC" in the fragment arguments, and
 * onCreateDialog reads them back into an inflated layout. A null message hides the message view,
 * and the description view is shown only when the "DESC" key is present.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;

public class LoadingDialogFragment extends DialogFragment {
	public static LoadingDialogFragment newInstance(final String msg) {
		LoadingDialogFragment f = new LoadingDialogFragment();
		Bundle b = new Bundle();
		b.putString("Loading..", msg);

		f.setArguments(b);
		// Cancelable is set here and again in onCreateDialog, so back presses never dismiss the
		// dialog.
		f.setCancelable(false);
		return f;
	}

	public static LoadingDialogFragment newInstanceWithDescription(final String msg,final String desc) {
		LoadingDialogFragment f = new LoadingDialogFragment();
		Bundle b = new Bundle();
		b.putString("Loading..", msg);
		b.putString("DESC", desc);

		f.setArguments(b);
		f.setCancelable(false);
		return f;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// getArguments() is non-null only when one of the two factories created the fragment.
		String msg = getArguments().getString("Loading..");
		View view = getActivity().getLayoutInflater().inflate(LayoutIds.LOADING_DIALOG, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		TextView message = view.findViewById(ViewIds.MESSAGE_TEXT);

		if (msg != null) {
			message.setText(msg);
		}
		else {
			message.setVisibility(View.GONE);
		}

		// This tests for the key, not for a value, so a null desc still makes the description view
		// visible.
		if (getArguments().containsKey("DESC")) {
			TextView description = view.findViewById(ViewIds.DESCRIPTION_TEXT);

			description.setText(getArguments().getString("DESC"));
			description.setVisibility(View.VISIBLE);
		}

		Dialog dialog = builder.create();

		setCancelable(false);
		// This also blocks dismissal by touches outside the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
