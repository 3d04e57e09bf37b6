package beldetia.marvin.uif.model;

import java.io.Externalizable;

/**
 * A named layout of menu bars, menus and tool bars. Each entry is one of
 * them, with the ids of the actions and entries that it shows, in order.
 */
public interface GUIRegistry extends Externalizable, Cloneable {

    String getID();

    void setID(String id);

    String getParentID();

    void setParentID(String parentId);

    String getDisplayName();

    void setDisplayName(String displayName);

    String[] getEntryIDs();

    String[] getEntry(String id);

    void setEntry(String id, String[] items);

    Object clone();

}
