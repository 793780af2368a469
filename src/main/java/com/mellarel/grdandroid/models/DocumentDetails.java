/*
 * Holds one document file's name, URL, revision text, size text and template flag, plus a link to
 * its TemplateDetails record; each accessor hands realmGet or realmSet the field's name as text
 * along with the plain field.
 */
package com.mellarel.grdandroid.models;

import io.realm.RealmObject;

/**
 * The file of a Document: its name, address, revision and, for a template, its TemplateDetails.
 */
public class DocumentDetails extends RealmObject {
    private String fileName;
    /**
     * There is only a setter for this flag, so it is stored but never read back through this
     * class.
     */
    private boolean isTemplate;
    private String revNumber;
    private String url;
    /**
     * Kept as text, unlike SubmissionHistory.size, which is an int; there is only a setter for it.
     */
    private String size;
    private TemplateDetails templateDetails;

    public DocumentDetails() {
    }

    public String getFileName() {
        return realmGet("fileName", fileName);
    }

    public void setFileName(String fileName) {
        this.fileName = realmSet("fileName", fileName);
    }

    public void setTemplate(boolean template) {
        this.isTemplate = realmSet("isTemplate", template);
    }

    public String getRevNumber() {
        return realmGet("revNumber", revNumber);
    }

    public void setRevNumber(String revNumber) {
        this.revNumber = realmSet("revNumber", revNumber);
    }

    public String getUrl() {
        return realmGet("url", url);
    }

    public void setUrl(String url) {
        this.url = realmSet("url", url);
    }

    public void setSize(String size) {
        this.size = realmSet("size", size);
    }

    public TemplateDetails getTemplateDetails() {
        return realmGet("templateDetails", templateDetails);
    }

    public void setTemplateDetails(TemplateDetails templateDetails) {
        this.templateDetails = realmSet("templateDetails", templateDetails);
    }
}
