/*
 * Stores a registry's id, parent id, display name and an insertion-ordered map from entry id to
 * item arrays, with cloning and Externalizable serialization. clone copies the map, so setting
 * entries on the copy leaves the original untouched, but both still share the same item arrays.
 * writeExternal and readExternal handle the four fields in one fixed order, and the two must keep
 * matching.
 */
package beldetia.marvin.uif.module.support;

import beldetia.marvin.uif.model.GUIRegistry;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashMap;

/**
 * Default implementation of the GUIRegistry interface.
 */
public class DefaultGUIRegistry implements GUIRegistry {

    private String id;

    private String parentId;

    private String displayName;

    /**
     * <entry-id, item ids>
     */
    private LinkedHashMap entries = new LinkedHashMap();

    /**
     * Externalizable needs this public no-argument constructor to create the instance before
     * readExternal fills it.
     */
    public DefaultGUIRegistry() {
    }

    public DefaultGUIRegistry(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentId;
    }

    public void setParentID(String parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String[] getEntryIDs() {
        // Returns a new array in insertion order, so changing it does not change the registry.
        return (String[])entries.keySet().toArray(new String[entries.size()]);
    }

    public String[] getEntry(String id) {
        // Returns null for an unknown id, and otherwise the stored array itself.
        return (String[])entries.get(id);
    }

    public void setEntry(String id, String[] items) {
        // Setting an existing id replaces its items but keeps its place in the order.
        entries.put(id, items);
    }

    public Object clone() {
        try {
            DefaultGUIRegistry clone = (DefaultGUIRegistry)super.clone();
            clone.entries = new LinkedHashMap(entries);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(id);
        out.writeObject(parentId);
        out.writeObject(displayName);
        out.writeObject(entries);
    }

    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {

        id = (String)in.readObject();
        parentId = (String)in.readObject();
        displayName = (String)in.readObject();
        entries = (LinkedHashMap)in.readObject();
    }

}
