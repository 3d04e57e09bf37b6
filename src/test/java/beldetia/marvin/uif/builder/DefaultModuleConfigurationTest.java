/*
 * Tests a module configuration built from a module.xml resource beside this class, covering
 * registry handling, active-registry events, saving customizations, registry export and import,
 * action creation and shortcut storage. Most tests call load() for a fresh configuration, so
 * changes such as copies, generated ids and active registry never carry over between tests. The
 * expected entries ("open" and "exit" under "file" in "default"; "exit" alone in "small") and the
 * display names "Default" and "Small" come from that resource.
 */
package beldetia.marvin.uif.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.manager.ManagedAction;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;
import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.Test;

public class DefaultModuleConfigurationTest {

    /**
     * Resolves module.xml relative to this test class through the provider, so each call returns a
     * new, independent configuration.
     */
    private ModuleConfiguration load() throws Exception {
        return new DefaultConfigurationProvider().getConfiguration(getClass(), "module.xml", null);
    }

    @Test
    public void loadsLocalizedStreamOnlyBeforeFirstUse() throws Exception {
        DefaultModuleConfiguration conf = new DefaultModuleConfiguration();
        // The bundle overrides only the "exit.name" key, so the name assertion below shows that
        // localized values replace those from the stream.
        conf.load(getClass().getResourceAsStream("module.xml"), new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"exit.name", "Quit"}};
            }
        });
        assertEquals("Quit", conf.createActions(null, new Configurer[0])
                     .getAction("exit").getValue(Action.NAME));
        assertEquals("Default", conf.getRegistryName("default"));
        // By now actions and a registry name have been read, so a second load, here from a URL,
        // must fail with IllegalStateException.
        try {
            conf.load(getClass().getResource("module.xml"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void managesRegistries() throws Exception {
        ModuleConfiguration conf = load();
        GUIRegistry small = conf.getRegistry("small");
        assertArrayEquals(new String[] {"file"}, small.getEntry("menubar"));
        assertArrayEquals(new String[] {"exit"}, small.getEntry("file"));
        // A null id resolves to the very same "default" registry instance, not an equal copy.
        assertSame(conf.getRegistry("default"), conf.getRegistry(null));

        // In a fresh configuration the first copy gets the generated id "custom-0" and records the
        // copied registry's id as its parent.
        GUIRegistry copy = conf.copyRegistry("small");
        assertEquals("custom-0", copy.getID());
        assertEquals("small", copy.getParentID());
        assertTrue(conf.hasRegistry("custom-0"));
        conf.removeRegistry("custom-0");
        assertNull(conf.getRegistry("custom-0"));

        // "small" already exists, and adding it again with the flag false is rejected instead of
        // replacing it.
        try {
            conf.addRegistry(new DefaultGUIRegistry("small"), false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        conf.addRegistryDefaults(new DefaultGUIRegistry("extra"));
        assertEquals("extra", conf.getRegistryDefaults("extra").getID());

        // Reset discards the changed "file" entry and restores the order defined in module.xml.
        conf.getRegistry("default").setEntry("file", new String[] {"exit"});
        conf.resetRegistry("default");
        assertArrayEquals(new String[] {"open", "exit"}, conf.getRegistry("default").getEntry("file"));
    }

    @Test
    public void firesActiveChanges() throws Exception {
        ModuleConfiguration conf = load();
        assertEquals("default", conf.getActive());
        final List names = new ArrayList();
        conf.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                names.add(evt.getPropertyName());
            }
        });
        // One setActive call fires two events, "active" then "activeRegistry", so listeners see
        // the id change before the registry change.
        conf.setActive("small");
        assertEquals("Small", conf.getActiveRegistry().getDisplayName());
        assertEquals(2, names.size());
        assertEquals("active", names.get(0));
        assertEquals("activeRegistry", names.get(1));
    }

    @Test
    public void savesAndLoadsCustomizations() throws Exception {
        ModuleConfiguration conf = load();
        // Three kinds of change are made before saving: an edited entry, a copied registry and a
        // new active id; "small" is left alone to show that untouched registries keep their
        // defaults after loading.
        conf.getRegistry("default").setEntry("file", new String[] {"exit", "open"});
        conf.copyRegistry("default");
        conf.setActive("small");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        conf.saveConfiguration(out);

        // Saved data is applied to a second fresh configuration, so the assertions can only pass
        // if the stream carries the changes.
        ModuleConfiguration loaded = load();
        loaded.loadConfiguration(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("small", loaded.getActive());
        assertArrayEquals(new String[] {"exit", "open"}, loaded.getRegistry("default").getEntry("file"));
        assertArrayEquals(new String[] {"exit", "open"}, loaded.getRegistry("custom-0").getEntry("file"));
        assertArrayEquals(new String[] {"exit"}, loaded.getRegistry("small").getEntry("file"));
    }

    @Test
    public void exportsAndImportsRegistries() throws Exception {
        ModuleConfiguration conf = load();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        conf.exportConfiguration(out, "default", false);
        // The import is stored under the next generated id, and because "Default" is already taken
        // its display name gets the suffix " (2)".
        assertEquals("custom-0", conf.importConfiguration(new ByteArrayInputStream(out.toByteArray()), false));
        assertEquals("Default (2)", conf.getRegistryName("custom-0"));
        assertArrayEquals(new String[] {"open", "exit"}, conf.getRegistry("custom-0").getEntry("file"));

        out = new ByteArrayOutputStream();
        conf.exportConfiguration(out, "small", true);
        // The counter moves on to "custom-1", and the name "Small" is made unique in the same way.
        assertEquals("custom-1", conf.importConfiguration(new ByteArrayInputStream(out.toByteArray()), true));
        assertEquals("Small (2)", conf.getRegistryName("custom-1"));
        assertArrayEquals(new String[] {"exit"}, conf.getRegistry("custom-1").getEntry("file"));

        out = new ByteArrayOutputStream();
        // The stream is built by hand: a zero short, then a serialized empty list, which import
        // must reject with an IOException.
        new DataOutputStream(out).writeShort(0);
        ObjectOutputStream objects = new ObjectOutputStream(out);
        objects.writeObject(new ArrayList());
        objects.close();
        try {
            conf.importConfiguration(new ByteArrayInputStream(out.toByteArray()), true);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void createsActions() throws Exception {
        final List performed = new ArrayList();
        // The configurer runs on each created action and installs a handler that records the
        // action command, so firing "open" can be checked below.
        Configurer configurer = new Configurer() {
            public void configure(Action action) {
                ((ManagedAction)action).setHandler(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        performed.add(e.getActionCommand());
                    }
                });
            }
        };
        final Action parentAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        // The parent registry answers only "cut", so "cut" is the lookup that must fall through to
        // it.
        ActionRegistry actions = load().createActions(new ActionRegistry() {
            public Action getAction(String id) {
                return "cut".equals(id) ? parentAction : null;
            }
        }, new Configurer[] {configurer});

        Action open = actions.getAction("open");
        assertEquals("Open", open.getValue(Action.NAME));
        assertEquals("open", open.getValue(Action.ACTION_COMMAND_KEY));
        assertEquals(KeyStroke.getKeyStroke("ctrl O"), open.getValue(Action.ACCELERATOR_KEY));
        // Calling the action reaches the handler installed by the configurer, which records
        // "open".
        open.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "open"));
        assertEquals("open", performed.get(0));
        // Looking up "cut" returns the parent's own instance, not a wrapper around it.
        assertSame(parentAction, actions.getAction("cut"));
    }

    @Test
    public void savesAndLoadsShortcuts() throws Exception {
        ModuleConfiguration conf = load();
        ShortcutManager shortcuts = conf.createShortcutManager();
        // The new manager starts with only "open", the one action that has a shortcut in
        // module.xml.
        assertArrayEquals(new String[] {"open"}, shortcuts.getActionIDs());
        shortcuts.setShortcut("exit", KeyStroke.getKeyStroke("alt F4"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        conf.saveShortcutConfiguration(shortcuts, out);

        ShortcutManager loaded = new ShortcutManager();
        // The "help" binding set here is gone after loading, so loading replaces what the manager
        // held instead of merging into it.
        loaded.setShortcut("help", KeyStroke.getKeyStroke("F1"));
        conf.loadShortcutConfiguration(loaded, new ByteArrayInputStream(out.toByteArray()));
        assertArrayEquals(new String[] {"open", "exit"}, loaded.getActionIDs());
        assertEquals(KeyStroke.getKeyStroke("ctrl O"), loaded.getShortcut("open"));
        assertEquals(KeyStroke.getKeyStroke("alt F4"), loaded.getShortcut("exit"));
    }

}
