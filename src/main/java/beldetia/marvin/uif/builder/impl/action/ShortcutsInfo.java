/*
 * Holds a private ShortcutManager that is filled from another manager at construction and later
 * copied into a target manager. Both directions use the same helper, which adds or overwrites
 * entries in the target but never removes any.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.shortcut.ShortcutManager;

/**
 * A copy of the shortcuts of a ShortcutManager.
 */
public class ShortcutsInfo {

    private final ShortcutManager shortcuts = new ShortcutManager();

    public ShortcutsInfo(ShortcutManager manager) {
        copy(manager, shortcuts);
    }

    public void installShortcuts(ShortcutManager manager) {
        copy(shortcuts, manager);
    }

    private static void copy(ShortcutManager from, ShortcutManager to) {
        String[] actionIds = from.getActionIDs();
        for (int i = 0; i < actionIds.length; i++) {
            to.setShortcut(actionIds[i], from.getShortcut(actionIds[i]));
        }
    }

}
