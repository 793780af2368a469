/*
 * Maps the TemplateDetails model onto one row of a Realm table, with a nested column-info class
 * that resolves each of the seven persisted field names to a column index. The realmGet$ and
 * realmSet$ accessors read and write that row through proxyState, and they depend on
 * realm$injectObjectContext having set columnInfo and proxyState first. Static helpers move data
 * into the database from a JSONObject, from a streaming JsonReader, by copying an unmanaged object
 * graph, or by bulk insert and insertOrUpdate, which write native table cells directly.
 * createDetachedCopy goes the other way and builds unmanaged copies down to a depth limit. The
 * four list fields link to RealmString and SubmissionHistory rows and pass per-item work to those
 * types' proxies, sharing one identity cache per operation so that a model instance reached twice
 * maps to the same stored row.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.models.TemplateDetails;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of TemplateDetails: every field access goes to the database row held in
 * proxyState rather than to Java fields, and equality and hashing are defined by the row's
 * identity rather than its contents.
 */
public class TemplateDetailsRealmProxy extends TemplateDetails
    implements RealmObjectProxy, TemplateDetailsRealmProxyInterface {

    /**
     * Holds the column index of each TemplateDetails property in the table that backs it. Every
     * accessor and bulk writer reads its column position from one of these fields, so a property
     * added to the schema needs a field here, a line in each constructor and a line in
     * copy(ColumnInfo, ColumnInfo).
     */
    static final class TemplateDetailsColumnInfo extends ColumnInfo {
        long revNumberIndex;
        long required_fieldsIndex;
        long listsIndex;
        long global_notification_email_listIndex;
        long required_daily_submissionIndex;
        long submissionHistoryIndex;
        long serialNumberIndex;

        /**
         * Passes 7 to the base class as the number of columns it will record, then looks up the
         * "TemplateDetails" object schema. Each addColumnDetails call registers the name-to-index
         * mapping in the base class and returns the index, which is kept in the matching field for
         * fast access without a lookup by name.
         */
        TemplateDetailsColumnInfo(OsSchemaInfo schemaInfo) {
            super(7);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("TemplateDetails");
            this.revNumberIndex = addColumnDetails("revNumber", objectSchemaInfo);
            this.required_fieldsIndex = addColumnDetails("required_fields", objectSchemaInfo);
            this.listsIndex = addColumnDetails("lists", objectSchemaInfo);
            this.global_notification_email_listIndex = addColumnDetails("global_notification_email_list", objectSchemaInfo);
            this.required_daily_submissionIndex = addColumnDetails("required_daily_submission", objectSchemaInfo);
            this.submissionHistoryIndex = addColumnDetails("submissionHistory", objectSchemaInfo);
            this.serialNumberIndex = addColumnDetails("serialNumber", objectSchemaInfo);
        }

        /**
         * The base constructor copies the shared name mappings and the mutable flag, and copy(src,
         * this) then fills in the seven per-field indices, which the base class does not know
         * about.
         */
        TemplateDetailsColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Supplies the base class with a copy of the same concrete type, so callers holding only a
         * ColumnInfo still get the typed index fields.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new TemplateDetailsColumnInfo(this, mutable);
        }

        /**
         * Both arguments must be TemplateDetailsColumnInfo instances; the casts throw
         * ClassCastException otherwise. Only the seven index fields are copied here, and any index
         * left out of this list would read as zero in a copy.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final TemplateDetailsColumnInfo src = (TemplateDetailsColumnInfo) rawSrc;
            final TemplateDetailsColumnInfo dst = (TemplateDetailsColumnInfo) rawDst;
            dst.revNumberIndex = src.revNumberIndex;
            dst.required_fieldsIndex = src.required_fieldsIndex;
            dst.listsIndex = src.listsIndex;
            dst.global_notification_email_listIndex = src.global_notification_email_listIndex;
            dst.required_daily_submissionIndex = src.required_daily_submissionIndex;
            dst.submissionHistoryIndex = src.submissionHistoryIndex;
            dst.serialNumberIndex = src.serialNumberIndex;
        }
    }

    /**
     * Built once when the class is initialized, so every call to getExpectedObjectSchemaInfo
     * returns the same instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Set by realm$injectObjectContext from the Realm's object context. Every accessor indexes the
     * row through it, so it must be in place before any realmGet$ or realmSet$ call.
     */
    private TemplateDetailsColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs. After that it holds the Realm, the row, the
     * default-value flag and the excluded field names that the setters consult.
     */
    private ProxyState<TemplateDetails> proxyState;
    /**
     * Lazily created wrappers for the four link-list columns, built on the first realmGet$ of each
     * list and reused by later calls, so repeated gets return the same RealmList instance.
     */
    private RealmList<RealmString> required_fieldsRealmList;
    private RealmList<RealmString> listsRealmList;
    private RealmList<RealmString> global_notification_email_listRealmList;
    private RealmList<SubmissionHistory> submissionHistoryRealmList;

    /**
     * Ends the construction phase. After this, realmSet$ calls skip the default-value branch and
     * take the checked write path that calls checkIfValid.
     */
    TemplateDetailsRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the Realm, row and column info that the caller has placed in
     * BaseRealm.objectContext before creating the object.
     */
    @Override
    public void realm$injectObjectContext() {
        // Makes the method idempotent: a second call would otherwise replace proxyState and the
        // already bound row.
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context was prepared for the TemplateDetails table; column info for
        // another class would fail here with ClassCastException.
        this.columnInfo = (TemplateDetailsColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<TemplateDetails>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // acceptDefaultValue and excludeFields only matter while the object is under construction,
        // where the setters use them to decide whether a value assigned in the model's constructor
        // is written to the row.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$revNumber() {
        // Validates the Realm before the row is touched; the String is read straight from the
        // column, and a null cell gives null.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.revNumberIndex);
    }

    /**
     * Has two write paths. During construction it writes through the Table, passing true as the
     * final flag so the value is recorded as a default. Afterwards it checks that the Realm is
     * valid and writes through the Row.
     */
    public void realmSet$revNumber(String value) {
        if (proxyState.isUnderConstruction()) {
            // When the context does not accept default values, assignments made while the object
            // is being built are dropped, so the row keeps what it already held.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // The column is declared nullable in createExpectedObjectSchemaInfo, so a null
                // value is stored as a null cell rather than rejected.
                row.getTable().setNull(columnInfo.revNumberIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.revNumberIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Normal path once construction is finished: writes are checked against the Realm's
        // validity first.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.revNumberIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.revNumberIndex, value);
        }
    }

    public RealmList<RealmString> realmGet$required_fields() {
        // Validates the Realm even when the cached wrapper is returned, so a closed Realm is
        // reported on every call.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (required_fieldsRealmList != null) {
            return required_fieldsRealmList;
        } else {
            // Wraps the row's link-list column in a RealmList bound to RealmString and this Realm,
            // so reads and edits on the returned list go to the database.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.required_fieldsIndex);
            required_fieldsRealmList = new RealmList<RealmString>(RealmString.class, osList, proxyState.getRealm$realm());
            return required_fieldsRealmList;
        }
    }

    /**
     * Replaces the contents of the required_fields link list with the given objects. A null value
     * empties the list. During construction, unmanaged items are first copied into the Realm,
     * because a link list can only hold rows that are already stored.
     */
    public void realmSet$required_fields(RealmList<RealmString> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Skipped when the field was named in excludeFields. createOrUpdateUsingJsonObject
            // puts a list there when the JSON supplies it, so a default list from the model's
            // constructor does not get written and then overwritten.
            if (proxyState.getExcludeFields$realm().contains("required_fields")) {
                return;
            }
            // Builds a new list in which null and already managed items are kept as they are,
            // while each unmanaged item is replaced by the object copyToRealm returns. For
            // example, [unmanaged a, managed b] becomes [stored copy of a, b].
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmString> original = value;
                value = new RealmList<RealmString>();
                for (RealmString item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Example: with three new items and three existing links, each slot is overwritten with
        // setRow; with two new items and three existing links, the list is cleared and the two are
        // appended.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.required_fieldsIndex);
        if (value != null && value.size() == osList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                // Each linked object is checked through proxyState before its row index is read,
                // and the cast to RealmObjectProxy needs a managed object.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // A null value takes this branch because of the null test above, so the list is
            // emptied and the method returns without adding anything.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Same lazy wrapper as realmGet$required_fields, for the lists column. The wrapper is cached
     * in listsRealmList.
     */
    public RealmList<RealmString> realmGet$lists() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (listsRealmList != null) {
            return listsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.listsIndex);
            listsRealmList = new RealmList<RealmString>(RealmString.class, osList, proxyState.getRealm$realm());
            return listsRealmList;
        }
    }

    /**
     * Same replace-contents logic as realmSet$required_fields for the lists column, including the
     * copying of unmanaged items during construction and the clearing of the list on null.
     */
    public void realmSet$lists(RealmList<RealmString> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Matches the key that createOrUpdateUsingJsonObject adds when the JSON carries
            // "lists".
            if (proxyState.getExcludeFields$realm().contains("lists")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmString> original = value;
                value = new RealmList<RealmString>();
                for (RealmString item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.listsIndex);
        // Equal sizes are overwritten slot by slot; any other size, or null, clears the list
        // first.
        if (value != null && value.size() == osList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Lazily wraps the global_notification_email_list link column; like the other list getters, it
     * validates the Realm on every call.
     */
    public RealmList<RealmString> realmGet$global_notification_email_list() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (global_notification_email_listRealmList != null) {
            return global_notification_email_listRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.global_notification_email_listIndex);
            global_notification_email_listRealmList = new RealmList<RealmString>(RealmString.class, osList, proxyState.getRealm$realm());
            return global_notification_email_listRealmList;
        }
    }

    /**
     * Replace-contents setter for global_notification_email_list. It follows the same
     * construction, exclusion and size rules as the other RealmString list setters.
     */
    public void realmSet$global_notification_email_list(RealmList<RealmString> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("global_notification_email_list")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmString> original = value;
                value = new RealmList<RealmString>();
                for (RealmString item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.global_notification_email_listIndex);
        // A size match lets existing link slots be reused with setRow instead of removing and
        // re-adding them.
        if (value != null && value.size() == osList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Reads the non-nullable boolean column; the cell has no null state, because the schema marks
     * the column as required.
     */
    public boolean realmGet$required_daily_submission() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.required_daily_submissionIndex);
    }

    /**
     * Takes a primitive, so there is no null case here; the only checks are the construction-phase
     * default-value gate and Realm validity.
     */
    public void realmSet$required_daily_submission(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Written as a default-value write, with the final true flag, just like the String
            // fields during construction.
            row.getTable().setBoolean(columnInfo.required_daily_submissionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.required_daily_submissionIndex, value);
    }

    /**
     * Lazy wrapper over the submissionHistory link column, bound to SubmissionHistory rather than
     * RealmString.
     */
    public RealmList<SubmissionHistory> realmGet$submissionHistory() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (submissionHistoryRealmList != null) {
            return submissionHistoryRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.submissionHistoryIndex);
            submissionHistoryRealmList = new RealmList<SubmissionHistory>(SubmissionHistory.class, osList, proxyState.getRealm$realm());
            return submissionHistoryRealmList;
        }
    }

    /**
     * Replace-contents setter for the SubmissionHistory link list. Unmanaged entries are copied in
     * during construction, null clears the list, and equal sizes are overwritten in place.
     */
    public void realmSet$submissionHistory(RealmList<SubmissionHistory> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // This name must match the key used in createOrUpdateUsingJsonObject for the exclusion
            // to take effect.
            if (proxyState.getExcludeFields$realm().contains("submissionHistory")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<SubmissionHistory> original = value;
                value = new RealmList<SubmissionHistory>();
                for (SubmissionHistory item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.submissionHistoryIndex);
        // Same size rule as the other list setters: equal length overwrites in place, anything
        // else clears and appends.
        if (value != null && value.size() == osList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Reads the nullable serialNumber string column after the validity check; an empty cell gives
     * null.
     */
    @SuppressWarnings("cast")
    public String realmGet$serialNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.serialNumberIndex);
    }

    /**
     * Mirrors realmSet$revNumber for the serialNumber column: a default-value write during
     * construction, then null-aware writes through the Row.
     */
    public void realmSet$serialNumber(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Null is allowed because the schema declares serialNumber as a non-required string.
            if (value == null) {
                row.getTable().setNull(columnInfo.serialNumberIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.serialNumberIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.serialNumberIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.serialNumberIndex, value);
        }
    }

    /**
     * Describes the table this proxy expects: 7 persisted properties and 0 computed ones. The
     * three booleans on each persisted property are primary key, indexed and required, so both
     * strings are optional, the boolean is required and nothing is a primary key or indexed.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TemplateDetails", 7, 0);
        builder.addPersistedProperty("revNumber", RealmFieldType.STRING, false, false, false);
        // The link target is given by class name, so these lists point at the "RealmString" and
        // "SubmissionHistory" object schemas.
        builder.addPersistedLinkProperty("required_fields", RealmFieldType.LIST, "RealmString");
        builder.addPersistedLinkProperty("lists", RealmFieldType.LIST, "RealmString");
        builder.addPersistedLinkProperty("global_notification_email_list", RealmFieldType.LIST, "RealmString");
        builder.addPersistedProperty("required_daily_submission", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedLinkProperty("submissionHistory", RealmFieldType.LIST, "SubmissionHistory");
        builder.addPersistedProperty("serialNumber", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the single schema instance built in the static initializer.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh column indices from the schema of an opened Realm; the result is what
     * realm$injectObjectContext later finds in the object context.
     */
    public static TemplateDetailsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TemplateDetailsColumnInfo(schemaInfo);
    }

    /**
     * Realm stores model tables under a "class_" prefix, so the TemplateDetails model lives in the
     * table "class_TemplateDetails".
     */
    public static String getTableName() {
        return "class_TemplateDetails";
    }

    private static final List<String> FIELD_NAMES;
    static {
        // Lists the seven persisted field names in schema order.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("revNumber");
        fieldNames.add("required_fields");
        fieldNames.add("lists");
        fieldNames.add("global_notification_email_list");
        fieldNames.add("required_daily_submission");
        fieldNames.add("submissionHistory");
        fieldNames.add("serialNumber");
        // Wrapped as unmodifiable so callers of getFieldNames cannot change the shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Returns the same unmodifiable list on every call.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed TemplateDetails inside the caller's write context and fills it from
     * the keys present in json. Keys that are absent leave whatever the construction phase wrote,
     * and a null boolean throws IllegalArgumentException. The update flag is not used for this
     * object, which has no primary key, but it is passed on to the nested item creators.
     */
    @SuppressWarnings("cast")
    public static TemplateDetails createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 4 covers the four list fields, the only ones that can be excluded here.
        final List<String> excludeFields = new ArrayList<String>(4);
        if (json.has("required_fields")) {
            excludeFields.add("required_fields");
        }
        if (json.has("lists")) {
            excludeFields.add("lists");
        }
        if (json.has("global_notification_email_list")) {
            excludeFields.add("global_notification_email_list");
        }
        if (json.has("submissionHistory")) {
            excludeFields.add("submissionHistory");
        }
        // Passing true lets default values from the model's constructor be written, except for the
        // excluded lists. Those lists are rebuilt from the JSON below, so a default would be
        // written and then thrown away.
        TemplateDetails obj = realm.createObjectInternal(TemplateDetails.class, true, excludeFields);

        final TemplateDetailsRealmProxyInterface objProxy = (TemplateDetailsRealmProxyInterface) obj;
        // has() checks presence and isNull() checks for JSON null, so {"revNumber": null} clears
        // the column, while a missing key leaves it untouched.
        if (json.has("revNumber")) {
            if (json.isNull("revNumber")) {
                objProxy.realmSet$revNumber(null);
            } else {
                objProxy.realmSet$revNumber((String) json.getString("revNumber"));
            }
        }
        if (json.has("required_fields")) {
            if (json.isNull("required_fields")) {
                objProxy.realmSet$required_fields(null);
            } else {
                // The list is cleared and then each array element is created or updated through
                // RealmStringRealmProxy and appended in order. Example: ["x","y"] as two JSON
                // objects gives a list of two linked rows.
                objProxy.realmGet$required_fields().clear();
                JSONArray array = json.getJSONArray("required_fields");
                // getJSONObject throws JSONException if an element is not a JSON object, which
                // aborts the whole call.
                for (int i = 0; i < array.length(); i++) {
                    RealmString item = RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$required_fields().add(item);
                }
            }
        }
        if (json.has("lists")) {
            if (json.isNull("lists")) {
                objProxy.realmSet$lists(null);
            } else {
                objProxy.realmGet$lists().clear();
                JSONArray array = json.getJSONArray("lists");
                for (int i = 0; i < array.length(); i++) {
                    RealmString item = RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$lists().add(item);
                }
            }
        }
        if (json.has("global_notification_email_list")) {
            if (json.isNull("global_notification_email_list")) {
                objProxy.realmSet$global_notification_email_list(null);
            } else {
                objProxy.realmGet$global_notification_email_list().clear();
                JSONArray array = json.getJSONArray("global_notification_email_list");
                for (int i = 0; i < array.length(); i++) {
                    RealmString item = RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$global_notification_email_list().add(item);
                }
            }
        }
        // Null is rejected here instead of being passed to the setter, because the boolean column
        // is required and a primitive cannot carry null.
        if (json.has("required_daily_submission")) {
            if (json.isNull("required_daily_submission")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'required_daily_submission' to null.");
            } else {
                objProxy.realmSet$required_daily_submission((boolean) json.getBoolean("required_daily_submission"));
            }
        }
        if (json.has("submissionHistory")) {
            if (json.isNull("submissionHistory")) {
                objProxy.realmSet$submissionHistory(null);
            } else {
                objProxy.realmGet$submissionHistory().clear();
                JSONArray array = json.getJSONArray("submissionHistory");
                for (int i = 0; i < array.length(); i++) {
                    // Nested history entries are handled by SubmissionHistoryRealmProxy with the
                    // same realm and update flag.
                    SubmissionHistory item = SubmissionHistoryRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$submissionHistory().add(item);
                }
            }
        }
        if (json.has("serialNumber")) {
            if (json.isNull("serialNumber")) {
                objProxy.realmSet$serialNumber(null);
            } else {
                objProxy.realmSet$serialNumber((String) json.getString("serialNumber"));
            }
        }
        // The returned object is the managed proxy created at the start, not a copy.
        return obj;
    }

    /**
     * Reads one JSON object token by token into an unmanaged TemplateDetails and stores it with
     * copyToRealm at the end. The API level 11 target matches android.util.JsonReader, which first
     * appeared at that level.
     */
    @TargetApi(11)
    @SuppressWarnings("cast")
    public static TemplateDetails createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Building the object unmanaged means nothing is written to the database until the whole
        // JSON object has been read.
        TemplateDetails obj = new TemplateDetails();
        final TemplateDetailsRealmProxyInterface objProxy = (TemplateDetailsRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("revNumber")) {
                // peek() decides the branch. A JSON null is still a token and must be consumed
                // with skipValue, or the next nextName() would fail.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$revNumber((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$revNumber(null);
                }
            } else if (name.equals("required_fields")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$required_fields(null);
                } else {
                    // A fresh unmanaged list is installed before the array is read, so the
                    // realmGet$ inside the loop appends to it.
                    objProxy.realmSet$required_fields(new RealmList<RealmString>());
                    reader.beginArray();
                    // Each element is read as one nested object by RealmStringRealmProxy; endArray
                    // then consumes the closing bracket.
                    while (reader.hasNext()) {
                        RealmString item = RealmStringRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$required_fields().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("lists")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$lists(null);
                } else {
                    objProxy.realmSet$lists(new RealmList<RealmString>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmString item = RealmStringRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$lists().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("global_notification_email_list")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$global_notification_email_list(null);
                } else {
                    objProxy.realmSet$global_notification_email_list(new RealmList<RealmString>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmString item = RealmStringRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$global_notification_email_list().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("required_daily_submission")) {
                // The null token is skipped before the exception is thrown, so the reader is left
                // positioned after the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'required_daily_submission' to null.");
                } else {
                    objProxy.realmSet$required_daily_submission((boolean) reader.nextBoolean());
                }
            } else if (name.equals("submissionHistory")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$submissionHistory(null);
                } else {
                    objProxy.realmSet$submissionHistory(new RealmList<SubmissionHistory>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SubmissionHistory item = SubmissionHistoryRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$submissionHistory().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("serialNumber")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$serialNumber((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$serialNumber(null);
                }
            } else {
                // Unknown keys are skipped whole, including nested objects and arrays, so extra
                // JSON fields are ignored.
                reader.skipValue();
            }
        }
        // Consumes the closing brace; the caller's reader is left just after this object.
        reader.endObject();
        // The caller receives the managed copy rather than the unmanaged object built above.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns the object itself when it is already managed by a Realm at the same path on the same
     * thread, and throws if it belongs to a Realm on another thread. Otherwise it reuses a copy
     * already recorded in cache or makes a new one with copy.
     */
    public static TemplateDetails copyOrUpdate(Realm realm, TemplateDetails object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // Compared first, so an object from another thread is rejected even when both Realms
            // share a path.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Same file and same thread means the object is already stored here, so no copy is
            // needed.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache is shared across one copy operation, so an object reached twice in the graph
        // maps to a single stored row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TemplateDetails) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row and copies every field of newObject into it, recursing into the linked
     * RealmString and SubmissionHistory objects through their own copyOrUpdate.
     */
    public static TemplateDetails copy(Realm realm, TemplateDetails newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TemplateDetails) cachedRealmObject;
        } else {
            // false turns off default values and the empty list excludes nothing, so the row gets
            // only the values copied below.
            TemplateDetails realmObject = realm.createObjectInternal(TemplateDetails.class, false, Collections.<String>emptyList());
            // Registered before the lists are walked, so a linked object that leads back to
            // newObject resolves to this row instead of recursing without end.
            cache.put(newObject, (RealmObjectProxy) realmObject);

            ((TemplateDetailsRealmProxyInterface) realmObject).realmSet$revNumber(((TemplateDetailsRealmProxyInterface) newObject).realmGet$revNumber());

            // A null source list is skipped, leaving the new row's list as it is.
            RealmList<RealmString> required_fieldsList = ((TemplateDetailsRealmProxyInterface) newObject).realmGet$required_fields();
            if (required_fieldsList != null) {
                RealmList<RealmString> required_fieldsRealmList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$required_fields();
                // Cleared before appending so the result holds exactly the source items in source
                // order.
                required_fieldsRealmList.clear();
                for (int i = 0; i < required_fieldsList.size(); i++) {
                    RealmString item = required_fieldsList.get(i);
                    // Items already copied in this operation are reused. Otherwise
                    // RealmStringRealmProxy.copyOrUpdate stores the item or returns it unchanged
                    // if it is already managed here.
                    RealmString cacherequired_fields = (RealmString) cache.get(item);
                    if (cacherequired_fields != null) {
                        required_fieldsRealmList.add(cacherequired_fields);
                    } else {
                        required_fieldsRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, (RealmString) item, update, cache));
                    }
                }
            }

            RealmList<RealmString> listsList = ((TemplateDetailsRealmProxyInterface) newObject).realmGet$lists();
            if (listsList != null) {
                RealmList<RealmString> listsRealmList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$lists();
                listsRealmList.clear();
                for (int i = 0; i < listsList.size(); i++) {
                    RealmString item = listsList.get(i);
                    RealmString cachelists = (RealmString) cache.get(item);
                    if (cachelists != null) {
                        listsRealmList.add(cachelists);
                    } else {
                        listsRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, (RealmString) item, update, cache));
                    }
                }
            }

            RealmList<RealmString> global_notification_email_listList = ((TemplateDetailsRealmProxyInterface) newObject).realmGet$global_notification_email_list();
            if (global_notification_email_listList != null) {
                RealmList<RealmString> global_notification_email_listRealmList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$global_notification_email_list();
                global_notification_email_listRealmList.clear();
                for (int i = 0; i < global_notification_email_listList.size(); i++) {
                    RealmString item = global_notification_email_listList.get(i);
                    RealmString cacheglobal_notification_email_list = (RealmString) cache.get(item);
                    if (cacheglobal_notification_email_list != null) {
                        global_notification_email_listRealmList.add(cacheglobal_notification_email_list);
                    } else {
                        global_notification_email_listRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, (RealmString) item, update, cache));
                    }
                }
            }

            ((TemplateDetailsRealmProxyInterface) realmObject).realmSet$required_daily_submission(((TemplateDetailsRealmProxyInterface) newObject).realmGet$required_daily_submission());

            // Same per-item cache-or-copy loop, delegating to SubmissionHistoryRealmProxy.
            RealmList<SubmissionHistory> submissionHistoryList = ((TemplateDetailsRealmProxyInterface) newObject).realmGet$submissionHistory();
            if (submissionHistoryList != null) {
                RealmList<SubmissionHistory> submissionHistoryRealmList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$submissionHistory();
                submissionHistoryRealmList.clear();
                for (int i = 0; i < submissionHistoryList.size(); i++) {
                    SubmissionHistory item = submissionHistoryList.get(i);
                    SubmissionHistory cachesubmissionHistory = (SubmissionHistory) cache.get(item);
                    if (cachesubmissionHistory != null) {
                        submissionHistoryRealmList.add(cachesubmissionHistory);
                    } else {
                        submissionHistoryRealmList.add(SubmissionHistoryRealmProxy.copyOrUpdate(realm, (SubmissionHistory) item, update, cache));
                    }
                }
            }

            ((TemplateDetailsRealmProxyInterface) realmObject).realmSet$serialNumber(((TemplateDetailsRealmProxyInterface) newObject).realmGet$serialNumber());
            // The returned object is the managed proxy; newObject itself is not modified.
            return realmObject;
        }
    }

    /**
     * Writes one object into the table with native setters and returns its row index. An object
     * already managed by a Realm at the same path is not written again; its existing row index is
     * returned instead.
     */
    public static long insert(Realm realm, TemplateDetails object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // Table, native pointer and column info are fetched once and reused for every cell written
        // below.
        Table table = realm.getTable(TemplateDetails.class);
        long tableNativePtr = table.getNativePtr();
        TemplateDetailsColumnInfo columnInfo = (TemplateDetailsColumnInfo) realm.getSchema().getColumnInfo(TemplateDetails.class);
        // The new row index is recorded in cache before any list is written, so nested objects
        // that point back here link to this row.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String real$revNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$revNumber();
        // A null string is not written, so the cell keeps whatever value the new row was created
        // with.
        if (real$revNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.revNumberIndex, rowIndex, real$revNumber, false);
        }

        RealmList<RealmString> required_fieldsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$required_fields();
        if (required_fieldsList != null) {
            // An OsList bound to the new row's column; addRow appends a link by target row index.
            OsList required_fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.required_fieldsIndex);
            for (RealmString required_fieldsItem : required_fieldsList) {
                // Looks up the item's row index from earlier in this operation; only a miss
                // triggers RealmStringRealmProxy.insert, which also records the item in cache.
                Long cacheItemIndexrequired_fields = cache.get(required_fieldsItem);
                if (cacheItemIndexrequired_fields == null) {
                    cacheItemIndexrequired_fields = RealmStringRealmProxy.insert(realm, required_fieldsItem, cache);
                }
                required_fieldsOsList.addRow(cacheItemIndexrequired_fields);
            }
        }

        RealmList<RealmString> listsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$lists();
        if (listsList != null) {
            OsList listsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.listsIndex);
            for (RealmString listsItem : listsList) {
                Long cacheItemIndexlists = cache.get(listsItem);
                if (cacheItemIndexlists == null) {
                    cacheItemIndexlists = RealmStringRealmProxy.insert(realm, listsItem, cache);
                }
                listsOsList.addRow(cacheItemIndexlists);
            }
        }

        RealmList<RealmString> global_notification_email_listList = ((TemplateDetailsRealmProxyInterface) object).realmGet$global_notification_email_list();
        if (global_notification_email_listList != null) {
            OsList global_notification_email_listOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.global_notification_email_listIndex);
            for (RealmString global_notification_email_listItem : global_notification_email_listList) {
                Long cacheItemIndexglobal_notification_email_list = cache.get(global_notification_email_listItem);
                if (cacheItemIndexglobal_notification_email_list == null) {
                    cacheItemIndexglobal_notification_email_list = RealmStringRealmProxy.insert(realm, global_notification_email_listItem, cache);
                }
                global_notification_email_listOsList.addRow(cacheItemIndexglobal_notification_email_list);
            }
        }
        // The boolean is written unconditionally, since the primitive always has a value.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.required_daily_submissionIndex, rowIndex, ((TemplateDetailsRealmProxyInterface) object).realmGet$required_daily_submission(), false);

        RealmList<SubmissionHistory> submissionHistoryList = ((TemplateDetailsRealmProxyInterface) object).realmGet$submissionHistory();
        if (submissionHistoryList != null) {
            OsList submissionHistoryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.submissionHistoryIndex);
            for (SubmissionHistory submissionHistoryItem : submissionHistoryList) {
                Long cacheItemIndexsubmissionHistory = cache.get(submissionHistoryItem);
                if (cacheItemIndexsubmissionHistory == null) {
                    cacheItemIndexsubmissionHistory = SubmissionHistoryRealmProxy.insert(realm, submissionHistoryItem, cache);
                }
                submissionHistoryOsList.addRow(cacheItemIndexsubmissionHistory);
            }
        }
        // Handled like revNumber: only a non-null serialNumber is written.
        String realm$serialNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$serialNumber();
        if (realm$serialNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.serialNumberIndex, rowIndex, realm$serialNumber, false);
        }
        // The index lets a caller that is inserting a parent object link to this row.
        return rowIndex;
    }

    /**
     * Batch form of insert, sharing one table, pointer, column info and cache across every object
     * the iterator yields.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(TemplateDetails.class);
        long tableNativePtr = table.getNativePtr();
        TemplateDetailsColumnInfo columnInfo = (TemplateDetailsColumnInfo) realm.getSchema().getColumnInfo(TemplateDetails.class);
        TemplateDetails object = null;
        while (objects.hasNext()) {
            object = (TemplateDetails) objects.next();
            // Objects already written earlier in this batch, or reached as nested items, are
            // skipped so they are stored once.
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // A managed object from the same Realm path is only recorded by its existing row
                // index, so later links can find it.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            // Each remaining object gets a new row, filled with the same steps as the
            // single-object insert.
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            String real$revNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$revNumber();
            if (real$revNumber != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.revNumberIndex, rowIndex, real$revNumber, false);
            }

            RealmList<RealmString> required_fieldsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$required_fields();
            if (required_fieldsList != null) {
                OsList required_fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.required_fieldsIndex);
                for (RealmString required_fieldsItem : required_fieldsList) {
                    Long cacheItemIndexrequired_fields = cache.get(required_fieldsItem);
                    if (cacheItemIndexrequired_fields == null) {
                        // Nested items go through RealmStringRealmProxy.insert with the same
                        // cache, so items shared between several TemplateDetails are inserted
                        // once.
                        cacheItemIndexrequired_fields = RealmStringRealmProxy.insert(realm, required_fieldsItem, cache);
                    }
                    required_fieldsOsList.addRow(cacheItemIndexrequired_fields);
                }
            }

            RealmList<RealmString> listsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$lists();
            if (listsList != null) {
                OsList listsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.listsIndex);
                for (RealmString listsItem : listsList) {
                    Long cacheItemIndexlists = cache.get(listsItem);
                    if (cacheItemIndexlists == null) {
                        cacheItemIndexlists = RealmStringRealmProxy.insert(realm, listsItem, cache);
                    }
                    listsOsList.addRow(cacheItemIndexlists);
                }
            }

            RealmList<RealmString> global_notification_email_listList = ((TemplateDetailsRealmProxyInterface) object).realmGet$global_notification_email_list();
            if (global_notification_email_listList != null) {
                OsList global_notification_email_listOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.global_notification_email_listIndex);
                for (RealmString global_notification_email_listItem : global_notification_email_listList) {
                    Long cacheItemIndexglobal_notification_email_list = cache.get(global_notification_email_listItem);
                    if (cacheItemIndexglobal_notification_email_list == null) {
                        cacheItemIndexglobal_notification_email_list = RealmStringRealmProxy.insert(realm, global_notification_email_listItem, cache);
                    }
                    global_notification_email_listOsList.addRow(cacheItemIndexglobal_notification_email_list);
                }
            }
            // Required boolean, written for every new row.
            Table.nativeSetBoolean(tableNativePtr, columnInfo.required_daily_submissionIndex, rowIndex, ((TemplateDetailsRealmProxyInterface) object).realmGet$required_daily_submission(), false);

            RealmList<SubmissionHistory> submissionHistoryList = ((TemplateDetailsRealmProxyInterface) object).realmGet$submissionHistory();
            if (submissionHistoryList != null) {
                OsList submissionHistoryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.submissionHistoryIndex);
                for (SubmissionHistory submissionHistoryItem : submissionHistoryList) {
                    Long cacheItemIndexsubmissionHistory = cache.get(submissionHistoryItem);
                    if (cacheItemIndexsubmissionHistory == null) {
                        cacheItemIndexsubmissionHistory = SubmissionHistoryRealmProxy.insert(realm, submissionHistoryItem, cache);
                    }
                    submissionHistoryOsList.addRow(cacheItemIndexsubmissionHistory);
                }
            }
            String realm$serialNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$serialNumber();
            if (realm$serialNumber != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.serialNumberIndex, rowIndex, realm$serialNumber, false);
            }
        }
    }

    /**
     * Like insert, but a null string is written as an explicit null, and lists are written with
     * the overwrite-or-rebuild logic. Nested items are stored with insertOrUpdate instead of
     * insert.
     */
    public static long insertOrUpdate(Realm realm, TemplateDetails object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(TemplateDetails.class);
        long tableNativePtr = table.getNativePtr();
        TemplateDetailsColumnInfo columnInfo = (TemplateDetailsColumnInfo) realm.getSchema().getColumnInfo(TemplateDetails.class);
        // A new row is created here as well, since this type has no primary key to look an
        // existing row up by.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String real$revNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$revNumber();
        if (real$revNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.revNumberIndex, rowIndex, real$revNumber, false);
        } else {
            // Writing null explicitly makes the cell null even if the row was created holding some
            // other value.
            Table.nativeSetNull(tableNativePtr, columnInfo.revNumberIndex, rowIndex, false);
        }

        // The list view is opened before the source list is read, so its current size can be
        // compared with the source size.
        OsList required_fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.required_fieldsIndex);
        RealmList<RealmString> required_fieldsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$required_fields();
        // Example: a source list of two items against a column holding two links overwrites slots
        // 0 and 1; if the column held any other count, or the source is null, the links are
        // cleared and the source items appended.
        if (required_fieldsList != null && required_fieldsList.size() == required_fieldsOsList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = required_fieldsList.size();
            for (int i = 0; i < objects; i++) {
                RealmString required_fieldsItem = required_fieldsList.get(i);
                Long cacheItemIndexrequired_fields = cache.get(required_fieldsItem);
                if (cacheItemIndexrequired_fields == null) {
                    // Nested strings go through insertOrUpdate too, sharing the cache so a
                    // repeated item yields the same row index.
                    cacheItemIndexrequired_fields = RealmStringRealmProxy.insertOrUpdate(realm, required_fieldsItem, cache);
                }
                required_fieldsOsList.setRow(i, cacheItemIndexrequired_fields);
            }
        } else {
            // Clearing also handles a null source list, which ends up as an empty link list.
            required_fieldsOsList.removeAll();
            if (required_fieldsList != null) {
                for (RealmString required_fieldsItem : required_fieldsList) {
                    Long cacheItemIndexrequired_fields = cache.get(required_fieldsItem);
                    if (cacheItemIndexrequired_fields == null) {
                        cacheItemIndexrequired_fields = RealmStringRealmProxy.insertOrUpdate(realm, required_fieldsItem, cache);
                    }
                    required_fieldsOsList.addRow(cacheItemIndexrequired_fields);
                }
            }
        }

        OsList listsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.listsIndex);
        RealmList<RealmString> listsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$lists();
        if (listsList != null && listsList.size() == listsOsList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = listsList.size();
            for (int i = 0; i < objects; i++) {
                RealmString listsItem = listsList.get(i);
                Long cacheItemIndexlists = cache.get(listsItem);
                if (cacheItemIndexlists == null) {
                    cacheItemIndexlists = RealmStringRealmProxy.insertOrUpdate(realm, listsItem, cache);
                }
                listsOsList.setRow(i, cacheItemIndexlists);
            }
        } else {
            listsOsList.removeAll();
            if (listsList != null) {
                for (RealmString listsItem : listsList) {
                    Long cacheItemIndexlists = cache.get(listsItem);
                    if (cacheItemIndexlists == null) {
                        cacheItemIndexlists = RealmStringRealmProxy.insertOrUpdate(realm, listsItem, cache);
                    }
                    listsOsList.addRow(cacheItemIndexlists);
                }
            }
        }

        OsList global_notification_email_listOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.global_notification_email_listIndex);
        RealmList<RealmString> global_notification_email_listList = ((TemplateDetailsRealmProxyInterface) object).realmGet$global_notification_email_list();
        if (global_notification_email_listList != null && global_notification_email_listList.size() == global_notification_email_listOsList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = global_notification_email_listList.size();
            for (int i = 0; i < objects; i++) {
                RealmString global_notification_email_listItem = global_notification_email_listList.get(i);
                Long cacheItemIndexglobal_notification_email_list = cache.get(global_notification_email_listItem);
                if (cacheItemIndexglobal_notification_email_list == null) {
                    cacheItemIndexglobal_notification_email_list = RealmStringRealmProxy.insertOrUpdate(realm, global_notification_email_listItem, cache);
                }
                global_notification_email_listOsList.setRow(i, cacheItemIndexglobal_notification_email_list);
            }
        } else {
            global_notification_email_listOsList.removeAll();
            if (global_notification_email_listList != null) {
                for (RealmString global_notification_email_listItem : global_notification_email_listList) {
                    Long cacheItemIndexglobal_notification_email_list = cache.get(global_notification_email_listItem);
                    if (cacheItemIndexglobal_notification_email_list == null) {
                        cacheItemIndexglobal_notification_email_list = RealmStringRealmProxy.insertOrUpdate(realm, global_notification_email_listItem, cache);
                    }
                    global_notification_email_listOsList.addRow(cacheItemIndexglobal_notification_email_list);
                }
            }
        }
        // The boolean has no null form, so it is written directly as in insert.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.required_daily_submissionIndex, rowIndex, ((TemplateDetailsRealmProxyInterface) object).realmGet$required_daily_submission(), false);

        OsList submissionHistoryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.submissionHistoryIndex);
        RealmList<SubmissionHistory> submissionHistoryList = ((TemplateDetailsRealmProxyInterface) object).realmGet$submissionHistory();
        if (submissionHistoryList != null && submissionHistoryList.size() == submissionHistoryOsList.size()) {
            // Equal sizes: overwrite each row in place.
            int objects = submissionHistoryList.size();
            for (int i = 0; i < objects; i++) {
                SubmissionHistory submissionHistoryItem = submissionHistoryList.get(i);
                Long cacheItemIndexsubmissionHistory = cache.get(submissionHistoryItem);
                if (cacheItemIndexsubmissionHistory == null) {
                    // History entries are stored through
                    // SubmissionHistoryRealmProxy.insertOrUpdate with the shared cache.
                    cacheItemIndexsubmissionHistory = SubmissionHistoryRealmProxy.insertOrUpdate(realm, submissionHistoryItem, cache);
                }
                submissionHistoryOsList.setRow(i, cacheItemIndexsubmissionHistory);
            }
        } else {
            submissionHistoryOsList.removeAll();
            if (submissionHistoryList != null) {
                for (SubmissionHistory submissionHistoryItem : submissionHistoryList) {
                    Long cacheItemIndexsubmissionHistory = cache.get(submissionHistoryItem);
                    if (cacheItemIndexsubmissionHistory == null) {
                        cacheItemIndexsubmissionHistory = SubmissionHistoryRealmProxy.insertOrUpdate(realm, submissionHistoryItem, cache);
                    }
                    submissionHistoryOsList.addRow(cacheItemIndexsubmissionHistory);
                }
            }
        }
        String realm$serialNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$serialNumber();
        if (realm$serialNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.serialNumberIndex, rowIndex, realm$serialNumber, false);
        } else {
            // Clears serialNumber explicitly when the object holds null, matching the handling of
            // revNumber.
            Table.nativeSetNull(tableNativePtr, columnInfo.serialNumberIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. Each object not yet in cache gets a new row, filled with
     * explicit nulls and the overwrite-or-rebuild list logic.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(TemplateDetails.class);
        long tableNativePtr = table.getNativePtr();
        TemplateDetailsColumnInfo columnInfo = (TemplateDetailsColumnInfo) realm.getSchema().getColumnInfo(TemplateDetails.class);
        TemplateDetails object = null;
        while (objects.hasNext()) {
            object = (TemplateDetails) objects.next();
            // Objects already handled earlier in the batch, directly or as nested items, are not
            // written twice.
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // A managed object from the same Realm path is recorded by its existing row and
                // left unchanged.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            String real$revNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$revNumber();
            if (real$revNumber != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.revNumberIndex, rowIndex, real$revNumber, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.revNumberIndex, rowIndex, false);
            }

            OsList required_fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.required_fieldsIndex);
            RealmList<RealmString> required_fieldsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$required_fields();
            // objects2 is named so that it does not shadow the iterator parameter objects; the
            // size rule is the same as in the single-object version.
            if (required_fieldsList != null && required_fieldsList.size() == required_fieldsOsList.size()) {
                // Equal sizes: overwrite each row in place.
                int objects2 = required_fieldsList.size();
                for (int i = 0; i < objects2; i++) {
                    RealmString required_fieldsItem = required_fieldsList.get(i);
                    Long cacheItemIndexrequired_fields = cache.get(required_fieldsItem);
                    if (cacheItemIndexrequired_fields == null) {
                        cacheItemIndexrequired_fields = RealmStringRealmProxy.insertOrUpdate(realm, required_fieldsItem, cache);
                    }
                    required_fieldsOsList.setRow(i, cacheItemIndexrequired_fields);
                }
            } else {
                // A null or differently sized source list clears the column before the source
                // items are appended.
                required_fieldsOsList.removeAll();
                if (required_fieldsList != null) {
                    for (RealmString required_fieldsItem : required_fieldsList) {
                        Long cacheItemIndexrequired_fields = cache.get(required_fieldsItem);
                        if (cacheItemIndexrequired_fields == null) {
                            cacheItemIndexrequired_fields = RealmStringRealmProxy.insertOrUpdate(realm, required_fieldsItem, cache);
                        }
                        required_fieldsOsList.addRow(cacheItemIndexrequired_fields);
                    }
                }
            }

            OsList listsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.listsIndex);
            RealmList<RealmString> listsList = ((TemplateDetailsRealmProxyInterface) object).realmGet$lists();
            // Same overwrite-or-rebuild rule for the lists column.
            if (listsList != null && listsList.size() == listsOsList.size()) {
                // Equal sizes: overwrite each row in place.
                int objects2 = listsList.size();
                for (int i = 0; i < objects2; i++) {
                    RealmString listsItem = listsList.get(i);
                    Long cacheItemIndexlists = cache.get(listsItem);
                    if (cacheItemIndexlists == null) {
                        cacheItemIndexlists = RealmStringRealmProxy.insertOrUpdate(realm, listsItem, cache);
                    }
                    listsOsList.setRow(i, cacheItemIndexlists);
                }
            } else {
                listsOsList.removeAll();
                if (listsList != null) {
                    for (RealmString listsItem : listsList) {
                        Long cacheItemIndexlists = cache.get(listsItem);
                        if (cacheItemIndexlists == null) {
                            cacheItemIndexlists = RealmStringRealmProxy.insertOrUpdate(realm, listsItem, cache);
                        }
                        listsOsList.addRow(cacheItemIndexlists);
                    }
                }
            }

            OsList global_notification_email_listOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.global_notification_email_listIndex);
            RealmList<RealmString> global_notification_email_listList = ((TemplateDetailsRealmProxyInterface) object).realmGet$global_notification_email_list();
            // Same rule for global_notification_email_list, with nested strings stored through
            // insertOrUpdate.
            if (global_notification_email_listList != null && global_notification_email_listList.size() == global_notification_email_listOsList.size()) {
                // Equal sizes: overwrite each row in place.
                int objects2 = global_notification_email_listList.size();
                for (int i = 0; i < objects2; i++) {
                    RealmString global_notification_email_listItem = global_notification_email_listList.get(i);
                    Long cacheItemIndexglobal_notification_email_list = cache.get(global_notification_email_listItem);
                    if (cacheItemIndexglobal_notification_email_list == null) {
                        cacheItemIndexglobal_notification_email_list = RealmStringRealmProxy.insertOrUpdate(realm, global_notification_email_listItem, cache);
                    }
                    global_notification_email_listOsList.setRow(i, cacheItemIndexglobal_notification_email_list);
                }
            } else {
                global_notification_email_listOsList.removeAll();
                if (global_notification_email_listList != null) {
                    for (RealmString global_notification_email_listItem : global_notification_email_listList) {
                        Long cacheItemIndexglobal_notification_email_list = cache.get(global_notification_email_listItem);
                        if (cacheItemIndexglobal_notification_email_list == null) {
                            cacheItemIndexglobal_notification_email_list = RealmStringRealmProxy.insertOrUpdate(realm, global_notification_email_listItem, cache);
                        }
                        global_notification_email_listOsList.addRow(cacheItemIndexglobal_notification_email_list);
                    }
                }
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.required_daily_submissionIndex, rowIndex, ((TemplateDetailsRealmProxyInterface) object).realmGet$required_daily_submission(), false);

            OsList submissionHistoryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.submissionHistoryIndex);
            RealmList<SubmissionHistory> submissionHistoryList = ((TemplateDetailsRealmProxyInterface) object).realmGet$submissionHistory();
            // Same rule for submissionHistory, with entries stored through
            // SubmissionHistoryRealmProxy.insertOrUpdate.
            if (submissionHistoryList != null && submissionHistoryList.size() == submissionHistoryOsList.size()) {
                // Equal sizes: overwrite each row in place.
                int objects2 = submissionHistoryList.size();
                for (int i = 0; i < objects2; i++) {
                    SubmissionHistory submissionHistoryItem = submissionHistoryList.get(i);
                    Long cacheItemIndexsubmissionHistory = cache.get(submissionHistoryItem);
                    if (cacheItemIndexsubmissionHistory == null) {
                        cacheItemIndexsubmissionHistory = SubmissionHistoryRealmProxy.insertOrUpdate(realm, submissionHistoryItem, cache);
                    }
                    submissionHistoryOsList.setRow(i, cacheItemIndexsubmissionHistory);
                }
            } else {
                submissionHistoryOsList.removeAll();
                if (submissionHistoryList != null) {
                    for (SubmissionHistory submissionHistoryItem : submissionHistoryList) {
                        Long cacheItemIndexsubmissionHistory = cache.get(submissionHistoryItem);
                        if (cacheItemIndexsubmissionHistory == null) {
                            cacheItemIndexsubmissionHistory = SubmissionHistoryRealmProxy.insertOrUpdate(realm, submissionHistoryItem, cache);
                        }
                        submissionHistoryOsList.addRow(cacheItemIndexsubmissionHistory);
                    }
                }
            }
            String realm$serialNumber = ((TemplateDetailsRealmProxyInterface) object).realmGet$serialNumber();
            if (realm$serialNumber != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.serialNumberIndex, rowIndex, realm$serialNumber, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.serialNumberIndex, rowIndex, false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, following links down to maxDepth. Scalar
     * fields are copied at every depth, but at maxDepth all four lists are set to null instead of
     * being followed. Example: with maxDepth 1, the top object at depth 0 gets its lists filled
     * with items copied at depth 1, and those items' own links are cut off.
     */
    public static TemplateDetails createDetachedCopy(TemplateDetails realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Returns null past the depth limit; a null source also gives null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        TemplateDetails unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new TemplateDetails();
            // The cache entry stores the depth at which the object was first reached, which
            // decides whether a later encounter may reuse it.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (TemplateDetails)cachedObject.object;
            }
            // Reached at a shallower depth than before: the earlier copy was cut off sooner, so
            // its fields are refilled here and minDepth is lowered to the current depth.
            unmanagedObject = (TemplateDetails)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$revNumber(((TemplateDetailsRealmProxyInterface) realmObject).realmGet$revNumber());
        // At the depth limit the list is set to null, not to an empty list, so a caller can tell
        // that it was cut off rather than empty.
        if (currentDepth == maxDepth) {
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$required_fields(null);
        } else {
            RealmList<RealmString> managedrequired_fieldsList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$required_fields();
            // The new unmanaged list is attached to the copy before it is filled, and the loop
            // then appends each detached item.
            RealmList<RealmString> unmanagedrequired_fieldsList = new RealmList<RealmString>();
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$required_fields(unmanagedrequired_fieldsList);
            // Items are copied one level deeper, so the depth checks in
            // RealmStringRealmProxy.createDetachedCopy apply to them.
            int nextDepth = currentDepth + 1;
            int size = managedrequired_fieldsList.size();
            for (int i = 0; i < size; i++) {
                RealmString item = RealmStringRealmProxy.createDetachedCopy(managedrequired_fieldsList.get(i), nextDepth, maxDepth, cache);
                unmanagedrequired_fieldsList.add(item);
            }
        }
        if (currentDepth == maxDepth) {
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$lists(null);
        } else {
            RealmList<RealmString> managedlistsList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$lists();
            RealmList<RealmString> unmanagedlistsList = new RealmList<RealmString>();
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$lists(unmanagedlistsList);
            int nextDepth = currentDepth + 1;
            int size = managedlistsList.size();
            for (int i = 0; i < size; i++) {
                RealmString item = RealmStringRealmProxy.createDetachedCopy(managedlistsList.get(i), nextDepth, maxDepth, cache);
                unmanagedlistsList.add(item);
            }
        }
        if (currentDepth == maxDepth) {
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$global_notification_email_list(null);
        } else {
            RealmList<RealmString> managedglobal_notification_email_listList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$global_notification_email_list();
            RealmList<RealmString> unmanagedglobal_notification_email_listList = new RealmList<RealmString>();
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$global_notification_email_list(unmanagedglobal_notification_email_listList);
            int nextDepth = currentDepth + 1;
            int size = managedglobal_notification_email_listList.size();
            for (int i = 0; i < size; i++) {
                RealmString item = RealmStringRealmProxy.createDetachedCopy(managedglobal_notification_email_listList.get(i), nextDepth, maxDepth, cache);
                unmanagedglobal_notification_email_listList.add(item);
            }
        }
        ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$required_daily_submission(((TemplateDetailsRealmProxyInterface) realmObject).realmGet$required_daily_submission());
        // SubmissionHistory entries follow the same depth rule and go through their own proxy's
        // createDetachedCopy with the shared cache.
        if (currentDepth == maxDepth) {
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$submissionHistory(null);
        } else {
            RealmList<SubmissionHistory> managedsubmissionHistoryList = ((TemplateDetailsRealmProxyInterface) realmObject).realmGet$submissionHistory();
            RealmList<SubmissionHistory> unmanagedsubmissionHistoryList = new RealmList<SubmissionHistory>();
            ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$submissionHistory(unmanagedsubmissionHistoryList);
            int nextDepth = currentDepth + 1;
            int size = managedsubmissionHistoryList.size();
            for (int i = 0; i < size; i++) {
                SubmissionHistory item = SubmissionHistoryRealmProxy.createDetachedCopy(managedsubmissionHistoryList.get(i), nextDepth, maxDepth, cache);
                unmanagedsubmissionHistoryList.add(item);
            }
        }
        ((TemplateDetailsRealmProxyInterface) unmanagedObject).realmSet$serialNumber(((TemplateDetailsRealmProxyInterface) realmObject).realmGet$serialNumber());
        // The copy has no connection to the Realm and stays readable after the Realm is closed.
        return unmanagedObject;
    }

    /**
     * Lists are shown by their element type and size only, not by content. Example:
     * "TemplateDetails = proxy[{revNumber:3},{required_fields:RealmList<RealmString>[2]},...]";
     * null strings print as null.
     */
    @Override
    public String toString() {
        // Checked first because every getter below would throw on an object whose row or Realm is
        // no longer valid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TemplateDetails = proxy[");
        stringBuilder.append("{revNumber:");
        stringBuilder.append(realmGet$revNumber() != null ? realmGet$revNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{required_fields:");
        stringBuilder.append("RealmList<RealmString>[").append(realmGet$required_fields().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lists:");
        stringBuilder.append("RealmList<RealmString>[").append(realmGet$lists().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{global_notification_email_list:");
        stringBuilder.append("RealmList<RealmString>[").append(realmGet$global_notification_email_list().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{required_daily_submission:");
        stringBuilder.append(realmGet$required_daily_submission());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{submissionHistory:");
        stringBuilder.append("RealmList<SubmissionHistory>[").append(realmGet$submissionHistory().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{serialNumber:");
        stringBuilder.append(realmGet$serialNumber() != null ? realmGet$serialNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the row binding that other proxies and the bulk writers read to find this object's
     * Realm and row index.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm path, table name and row index with the usual 17/31 scheme, so two
     * proxies for the same row hash alike while field values play no part. The row index is folded
     * to an int by XOR-ing its high and low 32 bits; for index 5 the high half is zero, so it
     * contributes 5.
     */
    @Override
    public int hashCode() {
        // A null path or table name contributes 0 instead of throwing.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the same class and point at the same row of the same
     * table in a Realm at the same path; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared rather than instanceof, so an unmanaged TemplateDetails never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        TemplateDetailsRealmProxy aTemplateDetails = (TemplateDetailsRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTemplateDetails.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, while a null and a non-null path do
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTemplateDetails.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Last check: the same file and table but a different row index means a different object.
        if (proxyState.getRow$realm().getIndex() != aTemplateDetails.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
