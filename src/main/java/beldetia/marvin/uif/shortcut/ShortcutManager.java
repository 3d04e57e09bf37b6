/*
 * Maps action ids to key strokes in insertion order. Setting an id again replaces its key stroke
 * in place, and getShortcut returns null for an unknown id.
 */
package beldetia.marvin.uif.shortcut;

import java.util.LinkedHashMap;

import javax.swing.KeyStroke;

/**
 * The shortcut table: the key stroke of each action id.
 */
public class ShortcutManager {

    private final LinkedHashMap shortcuts = new LinkedHashMap();

    public void setShortcut(String actionId, KeyStroke keyStroke) {
        shortcuts.put(actionId, keyStroke);
    }

    public KeyStroke getShortcut(String actionId) {
        return (KeyStroke)shortcuts.get(actionId);
    }

    public String[] getActionIDs() {
        return (String[])shortcuts.keySet().toArray(new String[shortcuts.size()]);
    }

    public void clear() {
        shortcuts.clear();
    }

}
