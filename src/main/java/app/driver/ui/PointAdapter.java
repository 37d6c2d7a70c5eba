/*
 * Binds delivery points into a RecyclerView using one of two layouts, chosen by the mode passed at
 * construction. The full row has payment, a masked phone, call, SMS, remark, collect and distance
 * controls. The simple row has only the name, the amount and a status action. Each tap goes to the
 * OnPointActionListener, which may be null, with the bound point's data. Whether the status action
 * shows depends on readOnly, hideActions and the session's pick-up/drop-off overwrite flag, which
 * ZoneAdapter writes when a zone change succeeds.
 */
package app.driver.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.model.UserLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AppHelpers;
import app.util.FileUtils;
import app.util.KeyboardUtils;

public class PointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * 0 selects the full row layout and 1 the simple row; see getItemViewType.
	 */
	private int mode;
	private ArrayList<Point> points = new ArrayList<>();
	private OnPointActionListener listener;
	/**
	 * When true, the collect button stays hidden on open pick-ups; together with hideActions it
	 * also hides the location flipper.
	 */
	private boolean readOnly = false;
	/**
	 * Defaults to true, so the three-argument constructor hides the status action in both layouts.
	 */
	private boolean hideActions = true;

	/**
	 * Receives taps from bound rows. Call and message numbers arrive already passed through
	 * KeyboardUtils.toDialable, while onPhoneClick gets only the last four digits.
	 */
	public interface OnPointActionListener {
		void onCall(String phone);
		void onMessage(String phone);
		void onPhoneClick(String phone);
		void onRemarkClick(String remark);
		void onCollect(int pointId, int jobRequestId, String paymentType, double paymentAmount, boolean isNoPayment, boolean isBookingCodeEnabled, String currency);
		void onViewLocation(Point point);
		void onStatusClick(Point point);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so changes made to it elsewhere show once
	 * the adapter is notified.
	 */
	public PointAdapter(int mode, ArrayList<Point> points, OnPointActionListener listener) {
		this.mode = mode;
		this.points = points;
		this.listener = listener;
	}

	public PointAdapter(int mode, ArrayList<Point> points, OnPointActionListener listener, boolean readOnly, boolean hideActions) {
		this.mode = mode;
		this.points = points;
		this.listener = listener;
		this.readOnly = readOnly;
		this.hideActions = hideActions;
	}

	/**
	 * Builds the amount line. A paid point gives the currency, the charge to two decimals and the
	 * title-cased payment type: with Currency null and Charge 12.5 this starts "RM 12.50 (". A
	 * point with no payment shows the no_payment string and the type instead.
	 */
	private String formatAmount(final Point point, Context context)
	{
		if (!point.IsNoPayment)
		{
			String currency = (point.Currency != null && !point.Currency.isEmpty()) ? point.Currency : "RM";
			return String.format(Locale.ENGLISH, "%s %.2f (%s)", currency, point.Charge, FileUtils.toTitleCase(point.PaymentType));
		}
		else
			return String.format(Locale.ENGLISH, "%s (%s)", context.getResources().getString(StringRes.no_payment), FileUtils.toTitleCase(point.PaymentType));
	}

	/**
	 * Set the points list
	 *
	 * @param result
	 */
	public void setPoints(List<Point> result) {
		// Copies the result so later changes to the caller's list don't reach the adapter, then
		// rebinds every row.
		points = new ArrayList<>(result);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return this.points != null ? this.points.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on mode, so every row shares one layout: mode 0 maps to type 1
		// (full row) and mode 1 to type 2 (simple row).
		if (mode == 0)
			return 1;
		else if (mode == 1)
			return 2;
		else
			return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_point, parent, false);
			return new PointViewHolder(parent.getContext(), v);
		} else if (viewType == 2) {
			View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_point_simple, parent, false);
			return new PointSimpleViewHolder(parent.getContext(), v);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, final int position) {

		if (genericHolder instanceof PointViewHolder) {
			PointViewHolder holder = (PointViewHolder) genericHolder;
			final Point point = points.get(position);

			// The name and the total package count are joined by AppHelpers.joinWithBullet; sizes
			// 2 and 1 put 3 into package_count_format.
			holder.nameText.setText(AppHelpers.joinWithBullet(point.Name, String.format(Locale.ENGLISH, holder.context.getString(StringRes.package_count_format), (point.PackageSize + point.SecondaryPackageSize))));
			// The icon is set or cleared on every bind because a recycled holder keeps the
			// previous row's drawable.
			if (point.SecondaryPackageSize > 0) {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DimensionIds.ic_secondary_package, 0);
			} else {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			holder.amountText.setText(formatAmount(point, holder.context));

			// Only the last four digits of the phone number are shown
			String phoneMask = point.PhoneNumber.substring(point.PhoneNumber.length() - 4);
			// For example, "0123456789" shows as "****6789".
			holder.maskedPhoneText.setText(String.format("****%s", phoneMask));

			// Visibility below is set only for pick-up points: an open pick-up shows contact and
			// collect controls, and a completed one shows just its status.
			if (point.Type.equalsIgnoreCase("PICK_UP"))  {
				if (point.Status == null || !point.Status.equalsIgnoreCase("COMPLETED")) {
					holder.collectButton.setVisibility(this.readOnly ? View.GONE : View.VISIBLE);
					holder.statusText.setVisibility(View.GONE);
					holder.callButton.setVisibility(View.VISIBLE);
					holder.smsButton.setVisibility(View.VISIBLE);
					// The label tells whether collecting needs a booking code.
					holder.collectButton.setText(holder.context.getString(point.IsBookingCodeEnabled ? StringRes.collect_with_code : StringRes.collect_payment));

					if (point.Remark != null && !point.Remark.isEmpty()) {
						holder.remarkButton.setVisibility(View.VISIBLE);
						holder.remarkButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (listener != null) {
									listener.onRemarkClick(point.Remark);
								}
							}
						});
					} else {
						holder.remarkButton.setVisibility(View.GONE);
					}

					// The status action shows only when the session allows the overwrite and
					// hideActions is false.
					SessionManager session = SessionManager.getInstance(holder.context);
					if (session.isPickUpDropOffOverwrite()) {
						holder.actionsView.setVisibility(this.hideActions ? View.GONE : View.VISIBLE);
					} else {
						holder.actionsView.setVisibility(View.GONE);
					}

					// The location area is hidden only when the row is both read-only and without
					// actions.
					if (this.readOnly && this.hideActions)
						holder.locationFlipper.setVisibility(View.GONE);
					else {
						holder.locationFlipper.setVisibility(View.VISIBLE);

						UserLocation userLoc = point.UserLocation;
						// A latitude or longitude of exactly zero counts as no known location, so
						// child 0 is shown instead of the distance.
						if (userLoc != null && userLoc.Latitude != 0 && userLoc.Longitude != 0) {
							holder.locationFlipper.setDisplayedChild(1);
							try {
								float distance = AppHelpers.distanceInMeters(userLoc.Latitude, userLoc.Longitude, point.Lat, point.Lng);
								// The distance is rounded to whole meters, so 1234.6 becomes "1235
								// meters" inside distance_format.
								int distanceInt = Math.round(distance);
								holder.distanceText.setText(String.format(Locale.ENGLISH, holder.context.getString(StringRes.distance_format), distanceInt + " meters"));

								holder.locationView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (listener != null) {
											listener.onViewLocation(point);
										}
									}
								});
							} catch (Exception e) {
								// If the distance can't be computed, the row falls back to the
								// no-location child instead of failing the bind.
								holder.locationFlipper.setDisplayedChild(0);
							}
						} else {
							holder.locationFlipper.setDisplayedChild(0);
						}
					}
				} else {
					// A completed pick-up hides every action and shows only the status text.
					holder.collectButton.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.callButton.setVisibility(View.GONE);
					holder.smsButton.setVisibility(View.GONE);
					holder.remarkButton.setVisibility(View.GONE);
					holder.actionsView.setVisibility(View.GONE);
					holder.locationFlipper.setVisibility(View.GONE);
				}
			}


			// These listeners are replaced on every bind, so a recycled holder reports the point
			// bound now and not an earlier one.
			holder.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// The country code and number are joined with a space before toDialable
						// turns them into the string handed to the listener.
						listener.onCall(KeyboardUtils.toDialable(String.format(Locale.ENGLISH, "%s %s", point.CountryCode, point.PhoneNumber)));
					}
				}
			});

			holder.smsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onMessage(KeyboardUtils.toDialable(String.format(Locale.ENGLISH, "%s %s", point.CountryCode, point.PhoneNumber)));
					}
				}
			});

			holder.collectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// The payment type is title-cased here as in formatAmount, but the
						// currency is passed as stored, so it may be null or empty.
						listener.onCollect(point.PointID,
								point.JobRequestID,
								FileUtils.toTitleCase(point.PaymentType),
								point.Charge,
								point.IsNoPayment,
								point.IsBookingCodeEnabled,
								point.Currency);
					}
				}
			});

			holder.maskedPhoneText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// Only the last four digits are passed, not the full number.
						listener.onPhoneClick(phoneMask);
					}
				}
			});

			holder.actionsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onStatusClick(point);
					}
				}
			});
		} else if (genericHolder instanceof PointSimpleViewHolder) {
			PointSimpleViewHolder holder = (PointSimpleViewHolder) genericHolder;
			final Point point = points.get(position);

			holder.nameText.setText(AppHelpers.joinWithBullet(point.Name, String.format(Locale.ENGLISH, holder.context.getString(StringRes.package_count_format), (point.PackageSize + point.SecondaryPackageSize))));
			holder.amountText.setText(formatAmount(point, holder.context));
			if (point.SecondaryPackageSize > 0) {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DimensionIds.ic_secondary_package, 0);
			} else {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			// Completed points never show the status action; otherwise the same overwrite and
			// hideActions rule as the full row applies.
			if (point.Status != null && point.Status.equalsIgnoreCase("COMPLETED")) {
				holder.actionView.setVisibility(View.GONE);
			} else {
				SessionManager session = SessionManager.getInstance(holder.context);
				if (session.isPickUpDropOffOverwrite()) {
					holder.actionView.setVisibility(this.hideActions ? View.GONE : View.VISIBLE);
				} else {
					holder.actionView.setVisibility(View.GONE);
				}
			}

			holder.actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onStatusClick(point);
					}
				}
			});
		}
	}

	/**
	 * View Holder
	 *
	 */
	private static class PointViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Context of the parent RecyclerView, used for string lookups and the session during
		 * binding.
		 */
		public Context context;
		public TextView nameText;
		public TextView amountText;
		public TextView collectButton;
		public TextView statusText;
		public ImageButton callButton;
		public ImageButton smsButton;
		public ImageButton remarkButton;
		public TextView maskedPhoneText;
		public View actionsView;
		public View locationView;
		public TextView distanceText;
		public ImageView mapIcon;

		public View extraView;
		/**
		 * Child 0 is shown when there is no usable location, and child 1 holds the distance text
		 * and the tappable location view.
		 */
		public ViewFlipper locationFlipper;

		public PointViewHolder(Context context, View itemView) {
			super(itemView);

			this.nameText = itemView.findViewById(ViewIds.name_text);
			this.amountText = itemView.findViewById(ViewIds.amount_text);
			this.collectButton = itemView.findViewById(ViewIds.collect_button);
			this.statusText = itemView.findViewById(ViewIds.status_text);
			this.callButton = itemView.findViewById(ViewIds.call_button);
			this.smsButton = itemView.findViewById(ViewIds.sms_button);
			this.remarkButton = itemView.findViewById(ViewIds.remark_button);
			this.maskedPhoneText = itemView.findViewById(ViewIds.phone_text);
			this.actionsView = itemView.findViewById(ViewIds.actions_view);
			this.locationView = itemView.findViewById(ViewIds.location_view);
			this.distanceText = itemView.findViewById(ViewIds.distance_text);
			this.mapIcon = itemView.findViewById(ViewIds.map_icon);
			this.extraView = itemView.findViewById(ViewIds.extra_view);
			this.locationFlipper = itemView.findViewById(ViewIds.location_flipper);
			this.context = context;
		}
	}

	/**
	 * Holds the simple row's name, amount and status action views.
	 */
	private static class PointSimpleViewHolder extends RecyclerView.ViewHolder {

		public Context context;
		public TextView nameText;
		public TextView amountText;
		public View actionView;

		public PointSimpleViewHolder(Context context, View itemView) {
			super(itemView);

			this.nameText = itemView.findViewById(ViewIds.name_text);
			this.amountText = itemView.findViewById(ViewIds.amount_text);
			this.actionView = itemView.findViewById(ViewIds.actions_view);
			this.context = context;
		}
	}
}
