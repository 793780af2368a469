/*
 * Records one submission as stored fields, each read and written through realmGet/realmSet keyed
 * by the field's name: template name and revision, URL, date, attachment count and flag, comment,
 * position, parent, status, author, size, form data as JSON and page count.
 */
package com.mellarel.grdandroid.models;

import io.realm.RealmObject;

/**
 * One submission of a template: "pending" until uploaded, then "uploaded" (also the status of
 * the records that come from the web service). Its date is epoch milliseconds as text.
 */
public class SubmissionHistory extends RealmObject {
    private String id;
    private String templateName;
    /**
     * An int here, while DocumentDetails keeps its revision as a String, so copying a revision
     * from one to the other needs parsing.
     */
    private int revNumber;
    private String url;
    /**
     * Parse it with Long.parseLong before passing it to LastDate.getTimeAgo, which takes epoch
     * milliseconds as a long.
     */
    private String date;
    /**
     * Set independently of hasAttachment, and nothing in this class keeps the count and the flag
     * in step: a count of 2 with the flag false can be stored.
     */
    private int numberOfAttachment;
    private boolean hasAttachment;
    private String comment;
    /**
     * Latitude and longitude are text, so a missing position can be stored as null rather than as
     * 0.
     */
    private String latitude;
    private String longitude;
    private String parentId;
    /**
     * Every new record starts as "uploaded", so one built without setStatus counts as uploaded; a
     * local submission has to be given "pending" explicitly.
     */
    private String status = "uploaded";
    /**
     * The author has only a setter, as the size does, so neither can be read back through this
     * class.
     */
    private SubmittedBy submittedBy;
    private int size;
    /**
     * The submission's form data, serialized as JSON text; this class never parses it.
     */
    private String jsonData;
    private int pageCount;

    public SubmissionHistory() {
    }

    public String getId() {
        return realmGet("id", id);
    }

    public void setId(String id) {
        this.id = realmSet("id", id);
    }

    public String getTemplateName() {
        return realmGet("templateName", templateName);
    }

    public void setTemplateName(String templateName) {
        this.templateName = realmSet("templateName", templateName);
    }

    public int getRevNumber() {
        return realmGet("revNumber", revNumber);
    }

    public void setRevNumber(int revNumber) {
        this.revNumber = realmSet("revNumber", revNumber);
    }

    public String getUrl() {
        return realmGet("url", url);
    }

    public void setUrl(String url) {
        this.url = realmSet("url", url);
    }

    public String getDate() {
        return realmGet("date", date);
    }

    public void setDate(String date) {
        this.date = realmSet("date", date);
    }

    public int getNumberOfAttachment() {
        return realmGet("numberOfAttachment", numberOfAttachment);
    }

    public void setNumberOfAttachment(int numberOfAttachment) {
        this.numberOfAttachment = realmSet("numberOfAttachment", numberOfAttachment);
    }

    public boolean getHasAttachment() {
        return realmGet("hasAttachment", hasAttachment);
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = realmSet("hasAttachment", hasAttachment);
    }

    public String getComment() {
        return realmGet("comment", comment);
    }

    public void setComment(String comment) {
        this.comment = realmSet("comment", comment);
    }

    public String getLatitude() {
        return realmGet("latitude", latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = realmSet("latitude", latitude);
    }

    public String getLongitude() {
        return realmGet("longitude", longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = realmSet("longitude", longitude);
    }

    public String getParentId() {
        return realmGet("parentId", parentId);
    }

    public void setParentId(String parentId) {
        this.parentId = realmSet("parentId", parentId);
    }

    public String getStatus() {
        return realmGet("status", status);
    }

    public void setStatus(String status) {
        this.status = realmSet("status", status);
    }

    public void setSubmittedBy(SubmittedBy submittedBy) {
        this.submittedBy = realmSet("submittedBy", submittedBy);
    }

    public void setSize(int size) {
        this.size = realmSet("size", size);
    }

    public String getJsonData() {
        return realmGet("jsonData", jsonData);
    }

    public void setJsonData(String jsonData) {
        this.jsonData = realmSet("jsonData", jsonData);
    }

    public int getPageCount() {
        return realmGet("pageCount", pageCount);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = realmSet("pageCount", pageCount);
    }
}
