/* Stand-in for Realm (which does not run on a JVM): the generated accessor contract of TemplateDetails. */
package io.realm;

import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;

/** One realmGet$/realmSet$ pair per persisted field of TemplateDetails. */
public interface TemplateDetailsRealmProxyInterface {
    public String realmGet$revNumber();
    public void realmSet$revNumber(String value);
    public RealmList<RealmString> realmGet$required_fields();
    public void realmSet$required_fields(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$lists();
    public void realmSet$lists(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$global_notification_email_list();
    public void realmSet$global_notification_email_list(RealmList<RealmString> value);
    public boolean realmGet$required_daily_submission();
    public void realmSet$required_daily_submission(boolean value);
    public RealmList<SubmissionHistory> realmGet$submissionHistory();
    public void realmSet$submissionHistory(RealmList<SubmissionHistory> value);
    public String realmGet$serialNumber();
    public void realmSet$serialNumber(String value);
}
