package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.action.manager.ActionManager;
import beldetia.marvin.uif.action.manager.ManagedAction;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Action definitions in order: an id with an optional name and shortcut.
 */
public class ActionSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * <action-id, {name, shortcut}>
     */
    private final LinkedHashMap definitions = new LinkedHashMap();

    public void add(String id, String name, String shortcut) {
        definitions.put(id, new String[] {name, shortcut});
    }

    /**
     * Adds the other's definitions; for an id already here, the other's
     * name and shortcut replace these only where the other gives them.
     */
    public void add(ActionSet other) {
        for (Iterator it = other.definitions.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String[] def = (String[])entry.getValue();
            String[] own = (String[])definitions.get(entry.getKey());
            if (own == null) {
                definitions.put(entry.getKey(), def.clone());
                continue;
            }
            for (int i = 0; i < own.length; i++) {
                if (def[i] != null) {
                    own[i] = def[i];
                }
            }
        }
    }

    /**
     * Creates an action per definition, adds it to the manager and hands
     * it to each configurer.
     */
    public void installActions(ActionManager manager, Configurer[] configurers) {
        for (Iterator it = definitions.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String[] def = (String[])entry.getValue();
            ManagedAction action = new ManagedAction((String)entry.getKey(), def[0]);
            if (def[1] != null) {
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(def[1]));
            }
            manager.addAction(action);
            for (int i = 0; i < configurers.length; i++) {
                configurers[i].configure(action);
            }
        }
    }

    public void installShortcuts(ShortcutManager manager) {
        for (Iterator it = definitions.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String shortcut = ((String[])entry.getValue())[1];
            if (shortcut != null) {
                manager.setShortcut((String)entry.getKey(),
                                    KeyStroke.getKeyStroke(shortcut));
            }
        }
    }

}
