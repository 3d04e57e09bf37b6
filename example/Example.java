/*
 * Walks a module configuration from start to finish. It loads module.xml, which sits next to this
 * class, with no shortcut location, then prints each registry id with its name and every entry of
 * the active registry. It then builds the actions, passing one configurer that gives the "open"
 * action a handler, and fires that action. Finally it prints the shortcut table, replaces the
 * active registry's "file" entry, and writes the customization as UTF-8 text to standard output.
 */
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.manager.ManagedAction;
import beldetia.marvin.uif.builder.DefaultConfigurationProvider;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;

import javax.swing.Action;

/**
 * Loads module.xml, shows its registries, actions and shortcuts, and
 * saves a customization.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ModuleConfiguration conf = new DefaultConfigurationProvider()
            .getConfiguration(Example.class, "module.xml", null);

        String[] ids = conf.getRegistryIDs();
        for (int i = 0; i < ids.length; i++) {
            System.out.println("registry " + ids[i] + ": " + conf.getRegistryName(ids[i]));
        }
        GUIRegistry active = conf.getActiveRegistry();
        System.out.println("active registry " + active.getID() + ":");
        String[] entries = active.getEntryIDs();
        for (int i = 0; i < entries.length; i++) {
            System.out.println("  " + entries[i] + " = " + String.join(" ", active.getEntry(entries[i])));
        }

        // Only the action whose command key is "open" gets a handler; any other ManagedAction
        // keeps a null handler, so performing it does nothing.
        Configurer configurer = action -> {
            if ("open".equals(action.getValue(Action.ACTION_COMMAND_KEY))) {
                ((ManagedAction)action).setHandler(
                    e -> System.out.println("performed " + e.getActionCommand()));
            }
        };
        ActionRegistry actions = conf.createActions(null, new Configurer[] {configurer});
        // The handler prints the event's command string, which is "open" here.
        actions.getAction("open").actionPerformed(
            new ActionEvent(Example.class, ActionEvent.ACTION_PERFORMED, "open"));

        ShortcutManager shortcuts = conf.createShortcutManager();
        String[] actionIds = shortcuts.getActionIDs();
        for (int i = 0; i < actionIds.length; i++) {
            System.out.println("shortcut " + actionIds[i] + ": " + shortcuts.getShortcut(actionIds[i]));
        }

        active.setEntry("file", new String[] {"save", "exit"});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        conf.saveConfiguration(out);
        System.out.println(out.toString("UTF-8"));
    }

}
