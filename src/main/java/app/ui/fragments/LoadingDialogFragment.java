package app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;

/**
 * Shows a message and an optional description and cannot be cancelled by touching outside it.
 */
public class LoadingDialogFragment extends DialogFragment {
	public static LoadingDialogFragment newInstance(final String msg) {
		LoadingDialogFragment f = new LoadingDialogFragment();
		Bundle b = new Bundle();
		b.putString("Loading..", msg);

		f.A1(b);
		f.a2(false);
		return f;
	}

	public static LoadingDialogFragment newInstanceWithDescription(final String msg,final String desc) {
		LoadingDialogFragment f = new LoadingDialogFragment();
		Bundle b = new Bundle();
		b.putString("Loading..", msg);
		b.putString("DESC", desc);

		f.A1(b);
		f.a2(false);
		return f;
	}

	@Override
	public Dialog onCreateDialog(final Bundle sIS) {
		String msg = r().getString("Loading..");
		View view = n().getLayoutInflater().inflate(LayoutIds.LOADING_DIALOG, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(n());
		builder.p(view);

		TextView message = (TextView) view.findViewById(ViewIds.MESSAGE_TEXT);

		// A null message hides the message view rather than showing an empty line.
		if (msg != null) {
			message.setText(msg);
		}
		else {
			message.setVisibility(View.GONE);
		}

		// The key's presence decides this, not its value, so a null desc from
		// newInstanceWithDescription still makes the view visible.
		if (r().containsKey("DESC")) {
			TextView description = (TextView) view.findViewById(ViewIds.DESCRIPTION_TEXT);

			description.setText(r().getString("DESC"));
			description.setVisibility(View.VISIBLE);
		}

		Dialog dialog = builder.a();

		a2(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
