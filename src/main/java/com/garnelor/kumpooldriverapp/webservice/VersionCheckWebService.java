package com.garnelor.kumpooldriverapp.webservice;

/**
 * The version check service; the app declares no call on it.
 */
public interface VersionCheckWebService {
}
