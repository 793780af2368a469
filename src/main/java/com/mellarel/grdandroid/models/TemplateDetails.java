/*
 * Stores a template's revision, required field names, list names, notification addresses,
 * daily-submission flag, submission history and serial number. Each public getter or setter calls
 * the matching realmGet$/realmSet$ method instead of touching the field, so the same call works on
 * an unmanaged instance and on a managed one.
 */
package com.mellarel.grdandroid.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.TemplateDetailsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * What a template asks of its submissions, and the submissions made so far. Its data is reached
 * through the realmGet$/realmSet$ accessors, which the managed TemplateDetailsRealmProxy overrides
 * to use its row.
 */
public class TemplateDetails extends RealmObject implements TemplateDetailsRealmProxyInterface {
    /**
     * This field, like lists, can only be reached through its realmGet$/realmSet$ pair; it has no
     * public getter or setter.
     */
    private String revNumber;
    private RealmList<RealmString> required_fields;
    private RealmList<RealmString> lists;
    /**
     * The addresses are RealmString entries, so compare them with RealmString.equals.
     */
    private RealmList<RealmString> global_notification_email_list;
    private boolean required_daily_submission;
    private RealmList<SubmissionHistory> submissionHistory;
    private String serialNumber;

    public TemplateDetails() {
        // A generated proxy subclass also runs this constructor; the check lets it bind its Realm
        // context before any accessor runs, and a plain instance skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RealmList<RealmString> getRequired_fields() {
        return realmGet$required_fields();
    }

    public void setRequired_fields(RealmList<RealmString> required_fields) {
        // Calling realmSet$ instead of assigning the field lets a managed proxy's override take
        // effect; every setter in this class follows this rule.
        realmSet$required_fields(required_fields);
    }

    public void setGlobal_notification_email_list(RealmList<RealmString> global_notification_email_list) {
        realmSet$global_notification_email_list(global_notification_email_list);
    }

    /**
     * Stored as a plain boolean, so a value that was never set reads false.
     */
    public void setRequired_daily_submission(boolean required_daily_submission) {
        realmSet$required_daily_submission(required_daily_submission);
    }

    public RealmList<SubmissionHistory> getSubmissionHistory() {
        return realmGet$submissionHistory();
    }

    public void setSubmissionHistory(RealmList<SubmissionHistory> submissionHistory) {
        realmSet$submissionHistory(submissionHistory);
    }

    public void setSerialNumber(String serialNumber) {
        realmSet$serialNumber(serialNumber);
    }

    @Override
    public String realmGet$revNumber() {
        // On an unmanaged instance the plain field is the storage; each realmGet$/realmSet$ pair
        // below works the same way.
        return revNumber;
    }

    @Override
    public void realmSet$revNumber(String value) {
        this.revNumber = value;
    }

    @Override
    public RealmList<RealmString> realmGet$required_fields() {
        return required_fields;
    }

    @Override
    public void realmSet$required_fields(RealmList<RealmString> value) {
        this.required_fields = value;
    }

    @Override
    public RealmList<RealmString> realmGet$lists() {
        return lists;
    }

    @Override
    public void realmSet$lists(RealmList<RealmString> value) {
        this.lists = value;
    }

    @Override
    public RealmList<RealmString> realmGet$global_notification_email_list() {
        return global_notification_email_list;
    }

    @Override
    public void realmSet$global_notification_email_list(RealmList<RealmString> value) {
        this.global_notification_email_list = value;
    }

    @Override
    public boolean realmGet$required_daily_submission() {
        return required_daily_submission;
    }

    @Override
    public void realmSet$required_daily_submission(boolean value) {
        this.required_daily_submission = value;
    }

    @Override
    public RealmList<SubmissionHistory> realmGet$submissionHistory() {
        return submissionHistory;
    }

    @Override
    public void realmSet$submissionHistory(RealmList<SubmissionHistory> value) {
        this.submissionHistory = value;
    }

    @Override
    public String realmGet$serialNumber() {
        return serialNumber;
    }

    @Override
    public void realmSet$serialNumber(String value) {
        this.serialNumber = value;
    }
}
