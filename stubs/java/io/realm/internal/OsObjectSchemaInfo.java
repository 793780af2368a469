/* Stand-in for Realm (which does not run on a JVM): the schema of one model class. */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The class name and its persisted properties, in column order. */
public class OsObjectSchemaInfo {

    /** One persisted field: its name, type, linked class (for OBJECT and LIST) and nullability. */
    public static final class Property {
        public final String name;
        public final RealmFieldType type;
        public final String linkedClassName;
        public final boolean required;

        Property(String name, RealmFieldType type, String linkedClassName, boolean required) {
            this.name = name;
            this.type = type;
            this.linkedClassName = linkedClassName;
            this.required = required;
        }
    }

    private final String className;
    private final List<Property> properties;

    private OsObjectSchemaInfo(String className, List<Property> properties) {
        this.className = className;
        this.properties = Collections.unmodifiableList(properties);
    }

    public String getClassName() {
        return className;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /** The column index of the property; an unknown name is an error, as in a Realm query. */
    public long getPropertyIndex(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in class " + className);
    }

    public static class Builder {
        private final String className;
        private final List<Property> properties = new ArrayList<Property>();

        public Builder(String className, int persistedCount, int computedCount) {
            this.className = className;
        }

        /**
         * isPrimaryKey and isIndexed are dropped, so no key or index is kept and duplicate primary
         * keys are not refused as Realm refuses them.
         */
        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            properties.add(new Property(name, type, null, isRequired));
            return this;
        }

        public Builder addPersistedLinkProperty(String name, RealmFieldType type, String linkedClassName) {
            properties.add(new Property(name, type, linkedClassName, false));
            return this;
        }

        public OsObjectSchemaInfo build() {
            return new OsObjectSchemaInfo(className, properties);
        }
    }
}
