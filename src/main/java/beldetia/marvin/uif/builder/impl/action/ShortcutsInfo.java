package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * A copy of the shortcuts of a ShortcutManager.
 */
public class ShortcutsInfo {

    /**
     * <action-id, key stroke>
     */
    private final LinkedHashMap shortcuts = new LinkedHashMap();

    public ShortcutsInfo(ShortcutManager manager) {
        String[] actionIds = manager.getActionIDs();
        for (int i = 0; i < actionIds.length; i++) {
            shortcuts.put(actionIds[i], manager.getShortcut(actionIds[i]));
        }
    }

    public void installShortcuts(ShortcutManager manager) {
        for (Iterator it = shortcuts.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            manager.setShortcut((String)entry.getKey(), (KeyStroke)entry.getValue());
        }
    }

}
