package com.mellarel.grdandroid.utils;

/**
 * An account's status, stored as its text in User.userStatus.
 */
public enum UserStatus {
    USER_ENABLED("enabled"),
    USER_DISABLED("disabled"),
    /**
     * The texts are stored in User rows, so changing one stops stored rows matching.
     */
    USER_NOT_PAYED("not_payed");

    private final String status;

    UserStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
