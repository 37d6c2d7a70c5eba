/*
 * Builds the side navigation drawer and turns taps on its rows into integer positions for the host
 * activity. onCreateView inflates a header with the driver's name, phone number, vehicle, EVP
 * details and profile image, and gives each row a click listener with a fixed position. Every
 * click goes through selectDrawerItem, which closes the drawer, reports the position through
 * NavigationDrawerCallbacks unless it is already current, and then calls setActionBarTitle to
 * record it in mCurrentPosition and highlight the row. The host must call setUp with its
 * DrawerLayout before any method that uses mDrawerToggle. The host then pushes status text, GPS
 * time, pending count, vehicle and profile picture changes through the public setters.
 */
package com.garnelor.kumpooldriverapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garnelor.kumpooldriverapp.model.Vehicle;

import java.util.Date;
import java.util.Locale;

import app.driver.ui.SessionManager;
import app.driver.ui.ThemeResources;
import app.driver.ui.DimenResources;
import app.driver.ui.DrawableIds;
import app.driver.ui.ViewIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.StringRes;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.ImageDialogFragment;

import app.util.ImageLoader;
import app.util.DateFormats;
import app.util.AppHelpers;
import app.util.ViewUtils;

public class NavigationDrawerFragment extends BaseFragment {

    /**
     * The host context cast in onAttach, or null after onDetach; selectDrawerItem checks for null,
     * so selections made while detached are not reported.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Created only in setUp; onConfigurationChanged, setDrawerEnabled and onOptionsItemSelected
     * use it without a null check.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The view found by id in setUp; closeDrawer and isDrawerOpen act on it as the drawer to open
     * and close.
     */
    private View mDrawerContainer;
    /**
     * -1 means no position has been chosen yet, and onCreateView then selects home (0) once; any
     * other value is the last position passed to setActionBarTitle.
     */
    private int mCurrentPosition = -1;
    /**
     * The row that setActionBarTitle last highlighted; each new selection clears its selected
     * state first, so only one row tracked here is highlighted at a time.
     */
    private View mSelectedItem;
    private View mHomeItem;
    private View mHistoryItem;
    public TextView mJobsItem;
    public TextView mScheduleItem;
    private View mEmoneyItem;
    private View mVehicleItem;
    /**
     * The inflated vehicle row inside the vehicle container; updateVehicleInfo looks up its text
     * views here, so it must be set before that method runs.
     */
    private View mVehicleLayout;
    private View mPayslipsItem;
    private TextView mStatusText;
    private TextView mGpsTimestampText;
    private ImageView mProfileImage;
    private View mProfileItem;
    private View mGuideItem;
    private View mPrivacyPolicyItem;
    private View mFeedbackItem;

    private ActionBar getSupportActionBar() {
        // Uses the activity field inherited from BaseFragment; setUp and setupActionBar call
        // methods on the result without a null check.
        return activity.getSupportActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's icon in step with the new configuration; this throws if setUp has not
        // run, because mDrawerToggle is still null.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the value onSaveInstanceState stores under the same key. The two key strings must stay
        // identical.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", mCurrentPosition);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, at attach time, rather than
            // later at the first selection.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, so the toggle would not receive home button presses.
        setHasOptionsMenu(true);
    }

    /**
     * Lets the host select the vehicle entry in code the same way a tap on the vehicle row does;
     * if 6 is already current, no callback is sent, but the drawer still closes.
     */
    public void selectVehicleItem() {
        selectItem(6);
    }

    private void selectItem(int i) {
        selectDrawerItem(i, false);
    }

    /**
     * force makes the callback fire even when i equals mCurrentPosition. Example: with position 0
     * current, tapping home again only closes the drawer, while logout and unlink pass 3 with
     * force, so the host is told on every call.
     */
    private void selectDrawerItem(int i, boolean force) {
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawerContainer);
        }
        // The position check uses the value from the previous selection, so it must come before
        // setActionBarTitle, which overwrites mCurrentPosition.
        if (mCallbacks != null && (i != mCurrentPosition || force)) {
            mCallbacks.onNavigationDrawerItemSelected(i);
        }
        setActionBarTitle(i);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, when mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerContainer);
    }

    public void setDrawerEnabled(boolean enabled) {
        // When the indicator is disabled, the toggle stops handling the home button, so
        // onOptionsItemSelected falls through to the back-press branch.
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
        if (mDrawerLayout != null) {
            if (enabled) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                // LOCKED_CLOSED closes the drawer and blocks opening it by swipe until it is
                // unlocked again.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * fragmentId must be the id of the view that holds the drawer content in the activity layout,
     * since that view is the one the drawer opens and closes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mDrawerContainer = activity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(DrawableIds.drawerShadow, Gravity.START);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow is shown, but clicks on it reach onOptionsItemSelected, where the toggle
        // handles them first.
        actionBar.setHomeButtonEnabled(false);

        mDrawerToggle = new ActionBarDrawerToggle(
                activity,
                mDrawerLayout,
                StringRes.openDrawer,
                StringRes.closeDrawer
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // syncState is posted so it runs after the drawer layout has restored its open or closed
        // state; calling it right away could draw the icon for the wrong state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as a listener lets it animate the icon while the drawer slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Resets the action bar to standard navigation with the app name as its title; it is used only
     * while the drawer is open.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(StringRes.appName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home item while its indicator is enabled, which opens or closes
        // the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Reached only when the toggle did not consume the item, for example after
        // setDrawerEnabled(false), so the home arrow then acts as back.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The title is reset only when the menu is rebuilt while the drawer is open; otherwise the
        // action bar is left as the current screen set it.
        if (mDrawerLayout != null && isDrawerOpen()) {
            setupActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.navigationDrawer, container, false);
        final SessionManager sessionManager = SessionManager.getInstance(activity);

        final TextView driverNameText = view.findViewById(ViewIds.driverNameText);
        final TextView phoneNumberText = view.findViewById(ViewIds.phoneNumberText);
        final TextView unlinkView = view.findViewById(ViewIds.unlinkView);

        driverNameText.setText(sessionManager.getMemberInfo().getFullName());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // An empty default means a missing phone number shows as a blank line, not as an error.
        String phoneNumber = sharedPreferences.getString("phoneNumber", "");
        phoneNumberText.setText(phoneNumber);
        // Only the header receives the inset padding; the lambda target is the static method
        // below.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(ViewIds.headerLayout), NavigationDrawerFragment::applyWindowInsets);

        unlinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = activity.getLayoutInflater().inflate(LayoutIds.unlinkDialog, null);
                final TextView messageText = dialogView.findViewById(ViewIds.dialogMessageText);
                final Button confirmButton = dialogView.findViewById(ViewIds.dialogConfirmButton);
                final Button cancelButton = dialogView.findViewById(ViewIds.dialogCancelButton);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(dialogView);
                // show() both builds and displays the dialog; the returned instance is what the
                // button listeners dismiss.
                final AlertDialog dialog = builder.show();
                messageText.setText("ARE YOU SURE YOU WANT TO UNLINK MOBILE?");
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // apply() writes the preferences asynchronously, so selectDrawerItem runs
                        // straight away without waiting for the write to finish.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        editor.putBoolean("phoneVerified", false);
                        editor.remove("phoneNumber");
                        editor.apply();
                        // Uses the same forced position 3 as logout, so the host handles it on
                        // every call, even if 3 is already current.
                        selectDrawerItem(3, true);
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        mHomeItem = view.findViewById(ViewIds.homeItem);
        mHomeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(0);
            }
        });

        final LinearLayout vehicleContainer = view.findViewById(ViewIds.vehicleContainer);
        // Clears the container so that a recreated view does not stack a second vehicle row on top
        // of the one from the layout.
        vehicleContainer.removeAllViewsInLayout();
        mVehicleLayout = inflater.inflate(LayoutIds.vehicleItem, vehicleContainer, false);

        final RelativeLayout vehicleItem = mVehicleLayout.findViewById(ViewIds.vehicleItem);
        updateVehicleInfo();

        mVehicleItem = vehicleItem;
        // NotAllowedDriverSelectVehicle is a nullable Boolean, so both null and false leave the
        // row clickable; only true leaves it without a click listener.
        if (sessionManager.getCompanyInfo().NotAllowedDriverSelectVehicle == null || !sessionManager.getCompanyInfo().NotAllowedDriverSelectVehicle) {
            vehicleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(6);
                }
            });
        }
        vehicleContainer.addView(mVehicleLayout);

        if (mVehicleItem != null) {
            // Gives the vehicle row focus and selected state directly; this is not tracked in
            // mSelectedItem, so setActionBarTitle clears it only after position 6 was selected.
            mVehicleItem.getParent().requestChildFocus(mVehicleItem, mVehicleItem);
            mVehicleItem.setSelected(true);
        }

        mScheduleItem = view.findViewById(ViewIds.itemEight);
        mScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(8);
            }
        });

        mHistoryItem = view.findViewById(ViewIds.itemTwo);
        mHistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(2);
            }
        });

        mJobsItem = view.findViewById(ViewIds.pendingCountView);

        // Ride-only sessions hide the row, but it keeps its listener, and setPendingCount can
        // still change its text.
        if (sessionManager.isRideOnly()) {
            mJobsItem.setVisibility(View.GONE);
        }

        mJobsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(5);
            }
        });

        View logoutButton = view.findViewById(ViewIds.logoutItem);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive when isFragmentReady returns false are ignored, with no
                // callback and no highlight change.
                if (!isFragmentReady()) {
                    return;
                }
                selectDrawerItem(3, true);
            }
        });

        mEmoneyItem = view.findViewById(ViewIds.itemSeven);

        // The row is only ever made visible here; without an emoney URL it keeps whatever
        // visibility the layout gives it.
        if (sessionManager.hasEmoneyUrl()) {
            mEmoneyItem.setVisibility(View.VISIBLE);
        }

        mEmoneyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(7);
            }
        });

        mPayslipsItem = view.findViewById(ViewIds.itemNine);
        // Unlike the emoney row, the payslips row is always shown.
        mPayslipsItem.setVisibility(View.VISIBLE);
        mPayslipsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(9);
            }
        });

        mProfileItem = view.findViewById(ViewIds.itemTen);
        mProfileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(10);
            }
        });

        mGuideItem = view.findViewById(ViewIds.itemEleven);
        mGuideItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(11);
            }
        });

        mPrivacyPolicyItem = view.findViewById(ViewIds.itemTwelve);
        mPrivacyPolicyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(12);
            }
        });

        mFeedbackItem = view.findViewById(ViewIds.itemThirteen);
        mFeedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(13);
            }
        });

        // On a first creation this selects home and reports 0 to the host; after recreation the
        // saved position is kept, and no callback is sent.
        if (mCurrentPosition == -1) {
            selectItem(0);
        }

        ViewUtils.expandTouchArea(unlinkView, view, getResources().getDimension(DimenResources.cardElevation));

        mProfileImage = view.findViewById(ViewIds.profileImage);
        final View evpContainer = view.findViewById(ViewIds.evpContainer);

        // The EVP block appears only for a non-null, non-empty sub number; otherwise the whole
        // container is hidden.
        if (sessionManager.getMemberInfo().getEVPSubNo() != null && !sessionManager.getMemberInfo().getEVPSubNo().isEmpty()) {
            final TextView evpSubNoText = view.findViewById(ViewIds.evpSubNoText);
            evpSubNoText.setText(sessionManager.getMemberInfo().getEVPSubNo());
            evpContainer.setVisibility(View.VISIBLE);
            final TextView viewImageButton = evpContainer.findViewById(ViewIds.evpImageButton);
            viewImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image is read again at click time, so a value that is null or empty when
                    // the button is tapped opens no dialog.
                    if (sessionManager.getMemberInfo().getEVPImage() != null && !sessionManager.getMemberInfo().getEVPImage().isEmpty()) {
                        ImageDialogFragment dialogFragment = ImageDialogFragment.newUrlDialog(sessionManager.getMemberInfo().getEVPImage());
                        dialogFragment.show(activity.getSupportFragmentManager(), "DisplayImageDialog");
                    }
                }
            });
        } else {
            evpContainer.setVisibility(View.GONE);
        }

        mStatusText = view.findViewById(ViewIds.statusText);
        mGpsTimestampText = view.findViewById(ViewIds.gpsTimestampText);

        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile image is not updated here; the host loads it later through
                // loadProfilePicture or refreshProfilePicture.
                activity.pickProfileImage(234);
            }
        });

        // Long press freezes the stored GPS timestamp
        mGpsTimestampText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!AppHelpers.alwaysTrue()) {
                    SessionManager.getInstance(requireContext()).setDateLocked(true);
                    Toast.makeText(requireContext(), "Stop updating last gps timestamp", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Pads the header by the union of system bar and display cutout insets; for example, a 24 px
     * status bar gives a 24 px top padding. Returning CONSUMED stops the insets from being passed
     * on to the header's children.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets statusInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(statusInsets.left, statusInsets.top, statusInsets.right, statusInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    public void loadProfilePicture() {
        String cloudPath = SessionManager.getInstance(activity).getMemberInfo().getProfilePicture();

        // URLUtil.isValidUrl rejects strings without a recognised scheme prefix; in that case the
        // current image is left unchanged. Both picture methods use mProfileImage, so they require
        // onCreateView to have run.
        if (cloudPath != null && URLUtil.isValidUrl(cloudPath)) {
            ImageLoader.load(this, mProfileImage, cloudPath);
        }
    }

    public void refreshProfilePicture() {
        String cloudPath = SessionManager.getInstance(activity).getMemberInfo().getProfilePicture();
        Log.d("test", "setDriverInfo: " + cloudPath);
        if (cloudPath != null && URLUtil.isValidUrl(cloudPath)) {
            ImageLoader.load(this, mProfileImage, cloudPath);
        }
    }

    public void setGpsTimestamp(Date lastGpsDate) {
        // A null date leaves the previous text in place, and the formatted time uses the shared
        // DateFormats.timeFormat.
        if (lastGpsDate != null) {
            mGpsTimestampText.setText(String.format("GPS: %s", DateFormats.timeFormat.format(lastGpsDate)));
        }
    }

    public void setStatusText(String text) {
        mStatusText.setVisibility(View.VISIBLE);
        // The label is made visible on the first call. A null text is shown as the string "null",
        // because %s formats null that way.
        mStatusText.setText(String.format(Locale.ENGLISH, "%s", text));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference here stops later selections from reaching a host that has been
        // detached.
        mCallbacks = null;
    }

    // Stores the position and highlights the matching drawer item
    @Override
    public void setActionBarTitle(int i) {
        // Positions with no case below, such as 3, leave mSelectedItem unchanged. The item
        // highlighted before is then marked selected again.
        mCurrentPosition = i;
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
        }
        switch (i) {
            case 0:
                mSelectedItem = mHomeItem;
                break;
            case 2:
                mSelectedItem = mHistoryItem;
                break;
            case 5:
                mSelectedItem = mJobsItem;
                break;
            case 6:
                mSelectedItem = mVehicleItem;
                break;
            case 7:
                mSelectedItem = mEmoneyItem;
                break;
            case 8:
                mSelectedItem = mScheduleItem;
                break;
            case 9:
                mSelectedItem = mPayslipsItem;
                break;
            case 10:
                mSelectedItem = mProfileItem;
                break;
            case 11:
                mSelectedItem = mGuideItem;
                break;
            case 12:
                mSelectedItem = mPrivacyPolicyItem;
                break;
            case 13:
                mSelectedItem = mFeedbackItem;
                break;
        }
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(true);
        }
    }

    public void setPendingCount(int count) {
        if (isAdded()) {
            // Only updates the label while the fragment is added. With count 3 the label reads the vehicles
            // string followed by " (3)". Locale.ENGLISH keeps the digits ASCII.
            mJobsItem.setText(String.format(Locale.ENGLISH, "%s (%d)", getString(StringRes.vehicles), count));
        }
    }

    public void updateVehicleInfo() {
        // A null vehicle leaves the row's text untouched; a non-null one needs mVehicleLayout, so
        // this must not run before onCreateView.
        Vehicle vehicle = SessionManager.getInstance(activity).getVehicle();
        if (vehicle != null) {
            TextView vehicleText = mVehicleLayout.findViewById(ViewIds.vehicleIdText);
            TextView modelText = mVehicleLayout.findViewById(ViewIds.vehicleModelText);

            vehicleText.setText(vehicle.getVehicleID());
            // Joins the two values with a comma, so manufacturer "A" and model "B" show as "A, B".
            modelText.setText(String.format("%s, %s", vehicle.getManufacturer(), vehicle.getModel()));

            vehicleText.setTextColor(ContextCompat.getColor(activity, ThemeResources.vehicleText));
            modelText.setTextColor(ContextCompat.getColor(activity, ThemeResources.vehicleText));

            // Shows an icon at the end of the model text for these vehicles; the else branch
            // removes it so a previously shown icon does not remain.
            if (vehicle.getIsOkuVehicle()) {
                modelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.okuIcon, 0);
            } else {
                modelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Implemented by the hosting context and checked in onAttach. The reference is cleared in onDetach,
     * after which selections no longer reach it.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Receives the positions the rows use: 0, 2, 3 (logout and unlink, both forced), and 5 to
         * 13.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
