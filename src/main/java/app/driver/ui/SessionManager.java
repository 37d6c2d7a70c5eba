/*
 * Keeps one process-wide driver session in the static instance and stores it in the default
 * SharedPreferences as Gson JSON under the key "userSession". getInstance loads the stored copy
 * the first time, or starts an empty session, and every instance method reads and writes the
 * static instance rather than its own fields. applyLogin fills the session from a login response.
 * Later setters change single values in memory only, so save must be called to keep them, and
 * clear erases both the in-memory and stored copies.
 */
package app.driver.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garnelor.kumpooldriverapp.model.AddVehicleResponse;
import com.garnelor.kumpooldriverapp.model.CompanyInfo;
import com.garnelor.kumpooldriverapp.model.LoginResponse;
import com.garnelor.kumpooldriverapp.model.MemberInfo;
import com.garnelor.kumpooldriverapp.model.Stop;
import com.garnelor.kumpooldriverapp.model.Vehicle;
import com.garnelor.kumpooldriverapp.model.Zone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class SessionManager {
  private static SessionManager instance;
  private boolean loggedIn = false;
  private boolean active = false;
  private String vehicleId;
  private boolean okuVehicle;

  private int driverId;

  private String branchId;

  private String zoneId;

  private MemberInfo memberInfo;

  private CompanyInfo companyInfo;

  private LinkedHashMap<String, Vehicle>  vehicles = new LinkedHashMap<>();

  private List<Zone> zones;

  private List<Stop> stops;

  /**
   * -1 until a caller sets an index.
   */
  private int selectedIndex = -1;

  /**
   * Reset to "Today" with both dates set to the current day on every applyLogin.
   */
  private String dateFilter = "Today";
  private String startDate;
  private String endDate;
  private String guideUrl;
  private String privacyPolicyUrl;
  private String emoneyUrl;
  private String supportPhone;
  /**
   * Stored as given by setDriverStatus; applyLogin only ever writes "Online" or "Offline".
   */
  private String driverStatus = "Online";
  private boolean shiftStarted;
  private boolean paused;
  private boolean commissionActivated;
  private boolean allowChangeFirstStop;
  private boolean allowOverwritePickup;
  private boolean mockLocationDisabled;
  private boolean autoAssign;
  private int nearestStopDistance;
  private boolean onlineWithinZone;
  private boolean askIdleReason;
  private int askIdleMinutes;
  private boolean outOfZoneNotify;
  private boolean shiftNotify;
  private String idleReason;
  private String feedbackEmail;
  private String feedbackSubject;

  private Date lastDate;
  private boolean dateLocked;
  private String feedbackBody;
  private List<String> zonePolygons = new ArrayList<>();

  private boolean viewCustomerInfo = false;

  /**
   * An empty string marks no stored session; parse failures are swallowed, leaving instance as it
   * was, which may still be null. When JSON is found and parses, it replaces any session already
   * in memory.
   */
  public static void load(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String json = prefs.getString("userSession", "");
    if (!json.isEmpty()) {
      try {
        instance = new Gson().fromJson(json, SessionManager.class);
      } catch (Exception e) {
      }
    }
  }

  public static void save(Context context) {
    // Does nothing when no session exists in memory, for example after clear.
    if (instance != null) {
      Gson gson = new Gson();
      SharedPreferences.Editor editor =
          PreferenceManager.getDefaultSharedPreferences(context).edit();
      editor.putString("userSession", gson.toJson(instance));
      editor.apply();
    }
  }

  public static void clear(Context context) {
    // Setting instance to null makes the next getInstance start over; load then finds no stored
    // JSON and a fresh default session is made.
    instance = null;

    SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.remove("userSession");
    editor.apply();
  }

  /**
   * Loads from storage only when nothing is in memory, so an existing session is returned as is.
   */
  public static SessionManager getInstance(Context context) {
    if (instance == null) {
      load(context);
      if (instance == null) {
        instance = new SessionManager();
      }
    }

    return instance;
  }

  /**
   * Getters that read instance without a null check throw NullPointerException if called after
   * clear and before getInstance runs again.
   */
  public String getDriverStatus() {
    return instance.driverStatus;
  }

  public Collection<Stop> getStops() {
    return instance.stops;
  }

  public List<String> getVehicleIds() {
    // A copy of the keys, in the order vehicles were first put since the map was last cleared.
    return new ArrayList<>(instance.vehicles.keySet());
  }

  public LinkedHashMap<String, Vehicle>  getVehicles() {
    // The live map, so changes by the caller change the session.
    return instance.vehicles;
  }

  public Collection<Vehicle> getVehicleList() {
    return instance.vehicles.values();
  }

  public String getZoneId() {
    // Unlike most getters, returns null instead of throwing when no session is in memory.
    return instance != null ? instance.zoneId : null;
  }

  public List<Zone> getZones() {
    return instance.zones;
  }

  public List<String> getZonePolygons() {
    return instance.zonePolygons;
  }

  public String getFeedbackEmail() {
    return instance.feedbackEmail;
  }

  public String getFeedbackBody() {
    return instance.feedbackBody;
  }

  public String getFeedbackSubject() {
    return instance.feedbackSubject;
  }

  public boolean isCommissionActivated() {
    return instance.commissionActivated;
  }

  /**
   * False for both a null and an empty URL.
   */
  public boolean hasEmoneyUrl() {
    return instance.emoneyUrl != null && !instance.emoneyUrl.isEmpty();
  }

  public boolean isLoggedIn() {
    return instance.loggedIn;
  }
  
  public boolean isRideOnly() {
    if (instance != null && instance.companyInfo != null) {
      // A null IsRideOnly counts as false.
      return instance.companyInfo.IsRideOnly != null && instance.companyInfo.IsRideOnly;
    }
    return false;
  }

  /**
   * The vehicles are the server's list: ones it no longer lists are dropped.
   * response.Company must be non-null, because branchId and zoneId are read from it.
   */
  public void applyLogin(LoginResponse response) {
    // Nothing here calls save, so the login state survives a restart only if the caller saves
    // afterwards.
    instance.driverId = response.getDriverID();
    instance.memberInfo = response.getInfo();
    instance.companyInfo = response.Company;
    instance.viewCustomerInfo = response.isViewCustomerInfo();
    instance.commissionActivated = response.isCommissionActivated();

    // DriverStatus must be non-null. Empty becomes "Online", any case of "online" becomes
    // "Online", and every other value becomes "Offline": "ONLINE" gives "Online" and "Busy" gives
    // "Offline".
    if (response.DriverStatus.isEmpty()) {
      instance.driverStatus = "Online";
    } else {
      instance.driverStatus = response.DriverStatus.equalsIgnoreCase("Online") ? "Online" : "Offline";
    }

    instance.vehicles.clear();
    // Keyed by vehicle ID, so a later entry with an ID already seen replaces the earlier one.
    for (Vehicle vehicle : response.getVehicleList()) {
      instance.vehicles.put(vehicle.getVehicleID(), vehicle);
    }

    // Only a single-vehicle list picks the vehicle; with zero or several, vehicleId keeps its
    // previous value, and getVehicle returns null if that ID is no longer in the map.
    if (response.getVehicleList().size() == 1) {
      instance.vehicleId = response.getVehicleList().get(0).getVehicleID();
      instance.okuVehicle = response.getVehicleList().get(0).getIsOkuVehicle();
    }

    instance.emoneyUrl = response.getEmoneyTransactionURL();
    instance.loggedIn = true;

    instance.dateFilter = "Today";
    Calendar calendar = Calendar.getInstance();
    // Locale.ENGLISH keeps the output the same whatever the device locale; start and end get the
    // same day string.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    instance.startDate = simpleDateFormat.format(calendar.getTime());
    instance.endDate = simpleDateFormat.format(calendar.getTime());
    instance.privacyPolicyUrl = response.getPrivacyPolicyURL();
    instance.mockLocationDisabled = response.getDriverAppDisabledMockLocation();
    instance.zonePolygons = response.getZonePolygonList();
    instance.onlineWithinZone = response.getDriverOnlineWithinZoneNearestStop();
    instance.nearestStopDistance = response.getDriverOnlineWithinZoneNearestStopDistanceInMeter();
    instance.stops = response.getStopList();
    instance.askIdleReason = response.getAskDriverIdleReasonEnabled();
    instance.askIdleMinutes = response.getAskDriverIdleReasonAfterMinutes();
    instance.outOfZoneNotify = response.getDriverOutOfZoneNotificationEnabled();
    instance.shiftNotify = response.getDriverStartShiftNotificationEnabled();

    // Each of the three feedback fields, the support phone and the guide URL fall back to a fixed
    // default when the response value is null or empty.
    if (response.FeedbackEmailAddress != null && !response.FeedbackEmailAddress.isEmpty()) {
      instance.feedbackEmail = response.getFeedbackEmailAddress();
    } else {
      instance.feedbackEmail = "support@company.example";
    }

    if (response.FeedbackEmailSubject != null && !response.FeedbackEmailSubject.isEmpty()) {
      instance.feedbackSubject = response.getFeedbackEmailSubject();
    } else {
      instance.feedbackSubject = "Driver App Feedback";
    }

    if (response.FeedbackEmailBody != null && !response.FeedbackEmailBody.isEmpty()) {
      instance.feedbackBody = response.getFeedbackEmailBody();
    } else {
      instance.feedbackBody = "Feedback: ";
    }

    // Throws if response.Company is null, after all the fields above have already been written.
    instance.branchId = response.Company.BranchId;
    instance.zoneId = response.Company.ZoneId;
    instance.zones = response.getZoneList();
    instance.allowChangeFirstStop = response.getAllowDriverChangeFirstStop();

    if (response.getCrossBorderTaxiSupportPhone() == null || response.getCrossBorderTaxiSupportPhone().isEmpty()) {
      instance.supportPhone = "+60120000000";
    } else {
      instance.supportPhone = response.getCrossBorderTaxiSupportPhone();
    }

    if (response.getDriverAPPGuideURL() == null || response.getDriverAPPGuideURL().isEmpty()) {
      instance.guideUrl = "https://guide.example/doc/driver_training_kit.html";
    } else {
      instance.guideUrl = response.getDriverAPPGuideURL();
    }

    instance.allowOverwritePickup = response.getAllowDriverOverwritePickUpDropOff();
  }

  /**
   * Refreshes only member and company info, leaving vehicles, flags and dates untouched.
   */
  public void updateDriverInfo(LoginResponse response) {
    instance.memberInfo = response.getInfo();
    instance.companyInfo = response.Company;
  }

  public void setFirstStopChangeAllowed(boolean value) {
    instance.allowChangeFirstStop = value;
  }

  public void setPickUpDropOffOverwrite(boolean value) {
    instance.allowOverwritePickup = value;
  }

  public void setShiftStarted(boolean value) {
    instance.shiftStarted = value;
  }

  public void setSelectedIndex(int index) {
    instance.selectedIndex = index;
  }

  public void setIdleReason(String value) {
    instance.idleReason = value;
  }

  public void setActive(boolean value) {
    instance.active = value;
  }

  public void setLastDate(Date date) {
    // While dateLocked is true, new dates are ignored and the stored one is kept.
    if (!instance.dateLocked) {
      instance.lastDate = date;
    }
  }

  public void setAutoAssign(boolean value) {
    instance.autoAssign = value;
  }

  public boolean isFirstStopChangeAllowed() {
    return instance.allowChangeFirstStop;
  }

  public void setOfflineGpsFrequency(int seconds) {
    // Writes into the shared CompanyInfo object; with no company info the value is dropped.
    if (instance.companyInfo != null) {
      instance.companyInfo.OfflineGpsFrequencyInSeconds = seconds;
    }
  }

  public boolean isPickUpDropOffOverwrite() {
    return instance.allowOverwritePickup;
  }

  public void setVehicleId(String vehicleId) {
    // Stored upper-cased, so getVehicle finds the vehicle only if its map key is already upper
    // case; a null ID throws. applyLogin stores the ID without this change.
    instance.vehicleId = vehicleId.toUpperCase();
  }

  public boolean isAskIdleReason() {
    // Null-checked getters like this one return false when no session is in memory.
    return instance != null && instance.askIdleReason;
  }

  public int getAskIdleMinutes() {
    return instance.askIdleMinutes;
  }

  public void setZoneId(String zoneId) {
    instance.zoneId = zoneId;
  }

  public String getBranchId() {
    return instance.branchId;
  }

  public void setPaused(boolean value) {
    instance.paused = value;
  }

  public boolean isShiftStarted() {
    return instance != null && instance.shiftStarted;
  }

  public void setDateRange(String dateFilter, String startDate, String endDate) {
    // Stores the three values as given, with no check that the dates match the filter.
    instance.dateFilter = dateFilter;
    instance.startDate = startDate;
    instance.endDate = endDate;
  }

  public CompanyInfo getCompanyInfo() {
    return instance.companyInfo;
  }

  public void setDriverStatus(String value) {
    // The value is stored without the Online/Offline normalization that applyLogin applies; with
    // no session it is dropped.
    if (instance != null) {
      instance.driverStatus = value;
    }
  }

  public String getSupportPhone() {
    return instance.supportPhone;
  }

  public void setDateLocked(boolean value) {
    instance.dateLocked = value;
  }

  public int getSelectedIndex() {
    return instance.selectedIndex;
  }

  public void addVehicles(AddVehicleResponse response) {
    // Adds to the existing map, replacing vehicles with the same ID and keeping the rest, unlike
    // applyLogin, which clears first.
    for (Vehicle vehicle : response.getVehicleList()) {
      instance.vehicles.put(vehicle.getVehicleID(), vehicle);
    }
  }

  public String getGuideUrl() {
    return instance.guideUrl;
  }

  public String getPrivacyPolicyUrl() {
    return instance.privacyPolicyUrl;
  }

  public boolean isPaused() {
    return instance.paused;
  }

  public boolean isMockLocationDisabled() {
    return instance != null && instance.mockLocationDisabled;
  }

  public int getDriverId() {
    return instance.driverId;
  }

  public boolean isOnlineWithinZone() {
    return instance.onlineWithinZone;
  }

  public int getNearestStopDistance() {
    return instance.nearestStopDistance;
  }

  public boolean isOutOfZoneNotify() {
    return instance != null && instance.outOfZoneNotify;
  }

  public String getIdleReason() {
    return instance.idleReason;
  }

  public boolean isShiftNotify() {
    return instance != null && instance.shiftNotify;
  }

  public String getEmoneyUrl() {
    return instance.emoneyUrl;
  }

  public Date getLastDate() {
    return instance.lastDate;
  }

  public MemberInfo getMemberInfo() {
    return instance.memberInfo;
  }

  public boolean isAutoAssign() {
    return instance.autoAssign;
  }

  public Vehicle getVehicle() {
    // Null when vehicleId matches no key in the map.
    return instance.vehicles.get(instance.vehicleId);
  }

  public String getDateFilter() {
    return instance.dateFilter;
  }

  public String getEndDate() {
    return instance.endDate;
  }

  public String getStartDate() {
    return instance.startDate;
  }
}
