/*
 * Holds app-wide mutable fields in one lazily created instance: a path that starts as "root", a
 * flag, the API address, a file name, and the current document, its id and the current submission.
 */
package com.mellarel.grdandroid.utils;

import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.SubmissionHistory;

public class Singleton {
    private static Singleton instance;
    public String PATH = "root";
    public boolean ONLINE;
    /** The web service's address; the system property api.prefix overrides it. */
    public String API_PREFIX = System.getProperty("api.prefix", "https://cms.forms-app.example/api/");
    public String fileName;
    public Document currentDocument;
    public String currentDocumentId;
    public SubmissionHistory currentHistory;
    /**
     * Synchronized so that two threads calling at once still get the same instance; the fields
     * themselves have no synchronization.
     */
    public static synchronized Singleton getInstance() { if (instance == null) instance = new Singleton(); return instance; }
}
