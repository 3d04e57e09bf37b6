/*
 * Describes a module's runtime configuration as a set of registries addressed by id, one of which
 * is active. Customizations and shortcut tables move in and out through streams, and single
 * registries can be exported and imported with a flag for serialized form. Actions are created
 * into an ActionRegistry and handed to configurers, and property change listeners can be
 * registered.
 */
package beldetia.marvin.uif.module;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The registries, actions and shortcuts of a module, with their customizations.
 */
public interface ModuleConfiguration {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void loadConfiguration(InputStream customConfigurationStream) throws IOException;

    void saveConfiguration(OutputStream customConfigurationStream) throws IOException;

    void exportConfiguration(OutputStream registryStream, String registryId,
                             boolean serialized) throws IOException;

    String importConfiguration(InputStream registryStream, boolean serialized)
        throws IOException;

    /**
     * The registry argument may be null, as the example passes it, along with an array of
     * configurers applied to the created actions.
     */
    ActionRegistry createActions(ActionRegistry registry, Configurer[] configurers);

    ShortcutManager createShortcutManager();

    void loadShortcutConfiguration(ShortcutManager shortcutManager,
                                   InputStream shortcutStream) throws IOException;

    void saveShortcutConfiguration(ShortcutManager shortcutManager,
                                   OutputStream shortcutStream) throws IOException;

    void addRegistryDefaults(GUIRegistry registryDefaults);

    GUIRegistry getRegistry(String id);

    GUIRegistry copyRegistry(String registryId);

    GUIRegistry getRegistryDefaults(String registryId);

    String[] getRegistryIDs();

    void removeRegistry(String id);

    String getActive();

    GUIRegistry getActiveRegistry();

    void setActive(String id);

    void resetRegistry(String registryId);

    boolean hasRegistry(String id);

    String getRegistryName(String id);

    void addRegistry(GUIRegistry registry, boolean definesDefaults)
        throws IllegalArgumentException;

}
