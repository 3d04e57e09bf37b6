/*
 * Abstract source of module configurations and single registries, each located relative to a class
 * and a location string. The module form also takes a separate shortcut location.
 */
package beldetia.marvin.uif.module;

import beldetia.marvin.uif.model.GUIRegistry;

/**
 * Provides the configuration of a module and its registries.
 */
public abstract class ConfigurationProvider {

    public abstract ModuleConfiguration getConfiguration(Class packageRef,
                                                         String url,
                                                         String shortcutUrl)
        throws ConfigurationException;

    public abstract GUIRegistry getRegistry(Class packageRef, String url)
        throws ConfigurationException;

}
