package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The definitions of one registry: its entries and, where given, its id,
 * parent, display name and the path of the file that holds its entries.
 */
public class Configuration implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String parent;

    private String displayName;

    private String includePath;

    /**
     * <entry-id, item ids>
     */
    private LinkedHashMap entries = new LinkedHashMap();

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIncludePath() {
        return includePath;
    }

    public void setIncludePath(String includePath) {
        this.includePath = includePath;
    }

    public Map getEntries() {
        return entries;
    }

    public void setEntry(String id, String[] items) {
        entries.put(id, items);
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * Puts the other's entries over these, and takes its display name
     * where this has none.
     */
    public void add(Configuration other) {
        entries.putAll(other.entries);
        if (displayName == null) {
            displayName = other.displayName;
        }
    }

    /**
     * Sets the display name, when given, and each entry on the registry.
     */
    public void configure(GUIRegistry registry) {
        if (displayName != null) {
            registry.setDisplayName(displayName);
        }
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            registry.setEntry((String)entry.getKey(), (String[])entry.getValue());
        }
    }

    public Configuration clone() {
        try {
            Configuration clone = (Configuration)super.clone();
            clone.entries = new LinkedHashMap(entries);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

}
