/*
 * Holds the account's id, login name, role, contact details, timezone, timestamps, status text,
 * terms acceptance, notification addresses and token. Every accessor hands realmGet or realmSet
 * the field's own name as text together with the plain field, and in every accessor here that text
 * matches the field name.
 */
package com.mellarel.grdandroid.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The logged-in user (a single row), with the addresses that get notified of submissions.
 */
public class User extends RealmObject {
    /**
     * There is only a setter for the id, no getter.
     */
    private int id;
    private String username;
    private String role;
    private String email;
    private String timezone;
    private String fullName;
    private String phoneNumber;
    /**
     * createdAt, updatedAt and lastActivity are ints, which hold values up to 2147483647; that
     * range fits epoch seconds but not epoch milliseconds.
     */
    private int createdAt;
    private int updatedAt;
    private int lastActivity;
    /**
     * Holds one of the texts of UserStatus, such as "not_payed". Compare it with
     * UserStatus.getStatus(), not with the enum name: USER_NOT_PAYED.name() is "USER_NOT_PAYED".
     */
    private String userStatus;
    private boolean terms_accepted;
    /**
     * Entries are RealmString wrappers, so look up an address by wrapping it, as in new
     * RealmString(address).
     */
    private RealmList<RealmString> emailNotificationList;
    /**
     * SessionManager also keeps a token in preferences, and this class does nothing to keep the
     * two in step.
     */
    private String token;

    public User() {
    }

    public void setId(int id) {
        this.id = realmSet("id", id);
    }

    public String getUsername() {
        return realmGet("username", username);
    }

    public void setUsername(String username) {
        this.username = realmSet("username", username);
    }

    public String getRole() {
        return realmGet("role", role);
    }

    public void setRole(String role) {
        this.role = realmSet("role", role);
    }

    public String getEmail() {
        return realmGet("email", email);
    }

    public void setEmail(String email) {
        this.email = realmSet("email", email);
    }

    public String getTimezone() {
        return realmGet("timezone", timezone);
    }

    public void setTimezone(String timezone) {
        this.timezone = realmSet("timezone", timezone);
    }

    public String getFullName() {
        return realmGet("fullName", fullName);
    }

    public void setFullName(String fullName) {
        this.fullName = realmSet("fullName", fullName);
    }

    public String getPhoneNumber() {
        return realmGet("phoneNumber", phoneNumber);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = realmSet("phoneNumber", phoneNumber);
    }

    public int getCreatedAt() {
        return realmGet("createdAt", createdAt);
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = realmSet("createdAt", createdAt);
    }

    public int getUpdatedAt() {
        return realmGet("updatedAt", updatedAt);
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = realmSet("updatedAt", updatedAt);
    }

    public int getLastActivity() {
        return realmGet("lastActivity", lastActivity);
    }

    public void setLastActivity(int lastActivity) {
        this.lastActivity = realmSet("lastActivity", lastActivity);
    }

    public String getUserStatus() {
        return realmGet("userStatus", userStatus);
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = realmSet("userStatus", userStatus);
    }

    public boolean isTerms_accepted() {
        return realmGet("terms_accepted", terms_accepted);
    }

    public void setTerms_accepted(boolean terms_accepted) {
        this.terms_accepted = realmSet("terms_accepted", terms_accepted);
    }

    public RealmList<RealmString> getEmailNotificationList() {
        return realmGet("emailNotificationList", emailNotificationList);
    }

    public void setEmailNotificationList(RealmList<RealmString> emailNotificationList) {
        this.emailNotificationList = realmSet("emailNotificationList", emailNotificationList);
    }

    public String getToken() {
        return realmGet("token", token);
    }

    public void setToken(String token) {
        this.token = realmSet("token", token);
    }
}
