/*
 * Stateless static helpers shared across the app's screens. They cover height animations that
 * collapse or expand a view at about one dp per millisecond, and date, time, distance and duration
 * text built on the shared DateFormats formatters. They also normalise, validate and link phone
 * numbers through libphonenumber, check polygons and great-circle distances, keep a
 * location-update preference flag, and handle keyboard and toolbar styling and SHA-256 hex
 * hashing. The date helpers build on each other: the range and "or now" variants call
 * formatRelativeDate and formatTimeRange, which rely on isToday and isTomorrow. The only shared
 * state is the default SharedPreferences entry used by the two location-update methods.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.geo.GeoUtils;

import retrofit.RetrofitError;

public class AppHelpers {
    /**
     * Shrinks the view from its current measured height down to zero and then hides it. The start
     * height comes from getMeasuredHeight, so the view must already have been measured.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view becomes GONE instead of keeping a zero height, so it
                // takes no space. Its layout params keep the last height set by an earlier frame.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Height falls linearly: with initialHeight 300 and interpolatedTime 0.25 the
                    // height is 300 - 75 = 225 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };

        // 1dp/ms
        collapseAnimation.setDuration((long) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(collapseAnimation);
    }

    /**
     * Maps a Retrofit failure kind to text for the user. HTTP and NETWORK get fixed messages,
     * while CONVERSION, UNEXPECTED and any other kind fall through to the caller's genericError.
     */
    public static String errorMessage(RetrofitError error, String genericError) {
        switch (error.getKind()) {
            case CONVERSION:
                break;
            case HTTP:
                return "Server error. Please try again later.";
            case NETWORK:
                return "No Connection. Please verify your internet connection.";
            case UNEXPECTED:
                break;
        }

        return genericError;
    }

    /**
     * Grows a view from zero to its natural height. Measuring, the zero starting height and the
     * visibility change all happen inside createExpandAnimation.
     */
    public static void expandView(View view) {
        view.startAnimation(createExpandAnimation(view));
    }

    public static String formatDate(Date date) {
        return formatRelativeDate(date, false);
    }

    /**
     * Today's dates show only the time. Other dates put the short date and the time on separate
     * lines, joined by the platform line separator.
     */
    public static String formatDateTwoLines(Date date) {
        if (isToday(date)) {
            return DateFormats.timeFormat.format(date);
        } else {
            String formattedDate = DateFormats.shortDateFormat.format(date) + System.getProperty("line.separator");
            return formattedDate + DateFormats.timeFormat.format(date);
        }
    }

    /**
     * Any instant already past, even by one millisecond, reads as NOW. A future date that is not
     * today gets the short relative prefix with the time appended right after it, so tomorrow
     * gives "Tomorrow at " followed by the time.
     */
    public static String formatDateOrNow(Date date) {
        if (isPast(date)) {
            return "NOW";
        } else {
            String formattedDate = "";
            if (!isToday(date)) {
                formattedDate += formatRelativeDate(date, true);
            }
            formattedDate += DateFormats.timeFormat.format(date);
            return formattedDate;
        }
    }

    /**
     * Single-line form of formatDateRangeLines.
     */
    public static String formatDateRange(Date date, String slotStartTime, String slotEndTime) {
        return formatDateRangeLines(date, slotStartTime, slotEndTime, false);
    }

    /**
     * Builds an optional day prefix, then an optional line break, then either the slot range or
     * the date's own time. Unlike formatDateRangeOrNow, the break is added even when the prefix is
     * empty, so a date today with insertNewline true starts with a line separator.
     */
    public static String formatDateRangeLines(Date date, String slotStartTime, String slotEndTime, boolean insertNewline) {
        String formatted = "";
        if (!isToday(date)) {
            formatted += formatRelativeDate(date, true);
        }
        if (insertNewline) {
            formatted += System.getProperty("line.separator");
        }
        // A null or empty slot start falls back to the time of date. formatTimeRange handles an
        // end time that does not parse.
        if (slotStartTime != null && !slotStartTime.isEmpty()) {
            formatted += formatTimeRange(slotStartTime, slotEndTime, date);
        } else {
            formatted += DateFormats.timeFormat.format(date);
        }
        return formatted;
    }

    /**
     * Works like formatDateRangeLines, except that a past date yields NOW and the line break is
     * only added after a non-empty day prefix.
     */
    public static String formatDateRangeOrNow(Date date, String slotStartTime, String slotEndTime, boolean insertNewline) {
        if (isPast(date)) {
            return "NOW";
        } else {
            String formatted = "";
            if (!isToday(date)) {
                formatted += formatRelativeDate(date, true);
            }
            if (insertNewline && !formatted.isEmpty()) {
                formatted += System.getProperty("line.separator");
            }
            if (slotStartTime != null && !slotStartTime.isEmpty()) {
                formatted += formatTimeRange(slotStartTime, slotEndTime, date);
            } else {
                formatted += DateFormats.timeFormat.format(date);
            }
            return formatted;
        }
    }

    /**
     * Takes meters. Below 10 km one decimal is kept, in English format so the decimal mark is a
     * dot: 2340 m gives "2.3 km". From 10 km up the value is truncated, not rounded: 15800 m gives
     * "15 km".
     */
    public static String formatDistanceKm(double distance) {
        double distanceKm = distance / 1000;
        if (distanceKm < 10.0) {
            return String.format(Locale.ENGLISH, "%.1f", distanceKm) + " km";
        }
        return ((int) distanceKm) + " km";
    }

    /**
     * Takes seconds and drops any leftover seconds. 3000 s gives "50 min"; 4000 s is 66 minutes,
     * shown as "1 hr 6 min".
     */
    public static String formatDuration(int duration) {
        int minutes = duration / 60;
        if (minutes < 60) {
            return minutes + " min";
        } else {
            int hours = minutes / 60;
            return hours + " hr " + minutes % 60 + " min";
        }
    }

    /**
     * Rebuilds the text word by word, appending each word with one trailing space, so the result
     * ends in a space. Literal backslash-n sequences are turned into spaces first. Words that pass
     * the prefix filter are searched with Malaysia as the default region.
     */
    public static SpannableStringBuilder linkifyPhoneNumbers(String inputText, Context context) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (String word : inputText.replace("\\n", " ").split(" ")) {
            // Cheap filter run before the libphonenumber search. A word must start, after
            // trimming, with one of these prefixes or contain "01", and its untrimmed length must
            // exceed 7 characters.
            if ((word.trim().startsWith("+60") || word.trim().startsWith("60") || word.trim().startsWith("+65") ||
                    word.trim().startsWith("65") || word.trim().startsWith("0") || word.contains("01")) &&
                    word.length() > 7) {
                final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Iterable<PhoneNumberMatch> phoneMatcher = phoneUtil.findNumbers(word, "MY");

                PhoneNumberMatch phoneMatch = null;

                // Only the last match found in the word is kept.
                for (PhoneNumberMatch currMatch : phoneMatcher) {
                    phoneMatch = currMatch;
                }

                if (phoneMatch != null) {
                    // The dial target is the country code followed by the national number, with no
                    // plus sign: country code 60 and national number 123456789 give 60123456789.
                    final String phoneNumber = "" + phoneMatch.number().getCountryCode() + phoneMatch.number().getNationalNumber();
                    ssb.append(String.format("%s ", word));
                    // The span covers the word just appended but not its trailing space. The end
                    // is length minus 1, and the start is that end minus the word length.
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Intent dial = new Intent(Intent.ACTION_DIAL);
                                dial.setData(Uri.parse("tel:" + KeyboardUtils.toDialable(phoneNumber)));
                                // A missing dialer or a denied permission is caught, so the tap
                                // then does nothing.
                                context.startActivity(dial);
                            } catch (ActivityNotFoundException | SecurityException e) {
                                // no-op
                            }
                        }
                    }, ssb.length() - word.length() - 1, ssb.length() - 1, 0);
                } else {
                    ssb.append(String.format("%s ", word));
                }
            } else {
                ssb.append(String.format("%s ", word));
            }
        }

        return ssb;
    }

    /**
     * Parses both slot strings with slotTimeFormat and reformats them as "start - end" in
     * timeFormat. If either string fails to parse, only the time of date is shown.
     */
    public static String formatTimeRange(String slotStartTime, String slotEndTime, Date date) {
        String formattedRange;
        try {
            java.util.Date startTime = DateFormats.slotTimeFormat.parse(slotStartTime);
            java.util.Date endTime = DateFormats.slotTimeFormat.parse(slotEndTime);
            formattedRange = DateFormats.timeFormat.format(startTime) +
                    " - " + DateFormats.timeFormat.format(endTime);
        } catch (ParseException e) {
            formattedRange = DateFormats.timeFormat.format(date);
        }
        return formattedRange;
    }

    /**
     * Today gives the time only. Tomorrow gives "Tomorrow at " with the time only in long form, so
     * the short form ends in a space and callers append the time themselves. Other days use
     * shortDateFormat or dateTimeFormat.
     */
    public static String formatRelativeDate(Date date, boolean shortformat) {
        if (isToday(date)) {
            return DateFormats.timeFormat.format(date);
        } else if (isTomorrow(date)) {
            return "Tomorrow at " + (shortformat ? "" : DateFormats.timeFormat.format(date));
        } else {
            if (shortformat) {
                return DateFormats.shortDateFormat.format(date);
            } else {
                return DateFormats.dateTimeFormat.format(date);
            }
        }
    }

    /**
     * Removes the first plus sign and all spaces, then drops one leading 0 when the text is longer
     * than two characters: "012 345 6789" becomes "123456789".
     */
    public static String getPhoneDigits(EditText et) {
        String pnumber = et.getText().toString().replaceFirst("\\+", "");
        pnumber = pnumber.replace(" ", "");

        if (pnumber.length() > 2 && pnumber.startsWith("0")) {
            pnumber = pnumber.substring(1);
        }
        return pnumber;
    }

    /**
     * Applies the same steps as getPhoneDigits to a plain string: "+65 9123 4567" gives
     * "6591234567". "0" and "01" stay unchanged because the leading-zero strip needs more than two
     * characters.
     */
    public static String normalizePhone(String phone) {
        String pnumber = phone.replaceFirst("\\+", "");
        pnumber = pnumber.replace(" ", "");

        if (pnumber.length() > 2 && pnumber.startsWith("0")) {
            pnumber = pnumber.substring(1);
        }
        return pnumber;
    }

    /**
     * Haversine great-circle distance on a sphere. a is the squared half-chord, c is the angular
     * distance in radians, and R times c is in miles before the 1609 factor converts it to meters.
     */
    public static float distanceInMeters(double lat1, double lng1, double lat2, double lng2) {
        final double R = 3958.75; // Radius of the earth in miles
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lng2 - lng1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c;

        return (float) (distance * 1609); // miles to meters
    }

    /**
     * Returns false when the flag was never written. setRequestingLocationUpdates writes the same
     * key.
     */
    public static boolean isRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("requesting_locaction_updates", false);
    }

    /**
     * Only addresses with more than five comma-separated parts change. The character just after
     * the second and the third comma is replaced by a line separator, so "A, B, C, D, E, F"
     * becomes "A, B," newline "C," newline "D, E, F". The commas are found by searching for the
     * text of parts 1 and 2.
     */
    public static String insertLineBreaks(String address) {
        StringBuilder addressBuilder = new StringBuilder(address);
        String[] splittedAddr = address.split(",");
        int secondComma;
        int thirdComma;
        if (splittedAddr.length > 5) {
            secondComma = address.indexOf(",", address.indexOf(splittedAddr[1])) + 1;
            addressBuilder.replace(secondComma, secondComma + 1, System.getProperty("line.separator"));
            thirdComma = address.indexOf(",", address.indexOf(splittedAddr[2], secondComma)) + 1;
            addressBuilder.replace(thirdComma, thirdComma + 1, System.getProperty("line.separator"));
        }
        return addressBuilder.toString();
    }

    private static Animation createExpandAnimation(final View view) {
        // Measured at the parent's content width, as match_parent lays it out, with a free height.
        View parent = (View) view.getParent();
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is set to 0 before the view becomes VISIBLE, so it does not show at full size
        // before the first frame.
        final int finalHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        final Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // On the last frame the height returns to WRAP_CONTENT instead of a fixed pixel
                // count, so later content changes can still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (finalHeight * interpolatedTime);
                view.requestLayout();
            }
        };
        // 1dp/ms
        expandAnimation.setDuration((long) (finalHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(expandAnimation);
        // The returned animation has already been started.
        return expandAnimation;
    }

    /**
     * Null or empty input is rejected before the platform email pattern is matched against the
     * whole text.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Returns true if the text holds a valid phone number for the given country
     */
    public static boolean isValidPhoneNumber(EditText et, String countryISO) {
        // Works on the normalised digits, so any leading 0 is already stripped. The cheaper
        // isPossibleNumber check comes before the full parse and the region validation.
        String pnumber = getPhoneDigits(et);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean canBeParsed = phoneUtil.isPossibleNumber(pnumber, countryISO);

        if (canBeParsed) {
            try {
                PhoneNumber phoneNumber = phoneUtil.parse(pnumber, countryISO);
                return phoneUtil.isValidNumberForRegion(phoneNumber, countryISO);
            } catch (Exception e) {
                // Fall back to a length check
                return pnumber.length() >= (countryISO.equalsIgnoreCase("SG") ? 8 : 7);
            }
        }

        return false;
    }

    /**
     * Each encoded polygon is decoded by GeoUtils.decode. One that throws is skipped, so a bad
     * entry does not stop later polygons from matching. A null or empty list counts as outside.
     */
    public static boolean isInsideAnyPolygon(LatLng location, List<String> polygons) {
        if (polygons == null || polygons.isEmpty()) {
            return false;
        }
        for (String polygon : polygons) {
            try {
                List<LatLng> latLngPolygon = GeoUtils.decode(polygon);
                if (GeoUtils.containsLocation(location, latLngPolygon, true)) return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Strictly before the current instant; the current millisecond itself does not count as past.
     */
    public static boolean isPast(Date date) {
        long now = System.currentTimeMillis();
        return now > date.getTime();
    }

    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Tomorrow means the date, moved back by exactly 24 hours, falls within today according to
     * DateUtils.isToday.
     */
    public static boolean isTomorrow(Date date) {
        return DateUtils.isToday(date.getTime() - 1000 * 60 * 60 * 24);
    }

    /**
     * Focuses the field and selects all of its text so that typing replaces it, then shows the
     * soft keyboard.
     */
    public static void selectAllAndFocus(EditText editText) {
        editText.requestFocus();
        editText.selectAll();
        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * apply() writes to disk in the background, but isRequestingLocationUpdates sees the new value
     * right away.
     */
    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("requesting_locaction_updates", requestingLocationUpdates)
                .apply();
    }

    /**
     * Walks the view tree recursively. Each view that is not an EditText gets a touch listener
     * that hides the keyboard and clears focus from a focused EditText, replacing any touch
     * listener it had. Returning false leaves the touch unconsumed, so normal clicks still reach
     * the view.
     */
    public static void setupHideKeyboardOnTouch(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtils.hideKeyboard(v);

                    if (activity.getCurrentFocus() instanceof EditText) {
                        activity.getCurrentFocus().clearFocus();
                    }
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideKeyboardOnTouch(innerView, activity);
            }
        }
    }

    /**
     * Colours the action bar from ThemeResources and tints the navigation button's drawable. It
     * needs a Toolbar with id ViewIds.toolbar whose navigation view is an ImageButton, as the cast
     * requires.
     */
    public static void styleToolbar(AppCompatActivity activity, ActionBar ab) {
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, ThemeResources.toolbarBackground)));
        // ActionBar elevation is given in pixels.
        ab.setElevation(20);

        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        View navToggle = ToolbarUtils.getNavigationIconView(toolbar);
        Drawable drawable = ((ImageButton) navToggle).getDrawable();
        int colorRes = ContextCompat.getColor(activity, ThemeResources.toolbarIconTint);

        if (drawable != null) {
            drawable.setColorFilter(colorRes, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 64 lowercase hex
     * characters. Any exception makes it return null.
     */
    public static String sha256(String base) {
        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            digest.reset();
            byte[] hash = digest.digest(base.getBytes());
            return toHex(hash);
        } catch (Exception ex) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder buff = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // Masking with 0xff maps the signed byte to 0 to 255, so a byte of -1 prints as "ff".
            buff.append(String.format("%02x", aByte & 0xff));
        }
        return buff.toString();
    }

    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * Puts a bullet between two spaces: "A" and "B" give "A • B".
     */
    public static String joinWithBullet(String string1, String string2) {
        return String.format("%s %s %s", string1, "\u2022", string2);
    }
}
