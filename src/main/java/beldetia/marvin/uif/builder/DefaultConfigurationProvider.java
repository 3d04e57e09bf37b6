package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.ConfigurationProvider;
import beldetia.marvin.uif.module.ModuleConfiguration;

/**
 * Default implementation of the ConfigurationProvider abstract class.
 */
public class DefaultConfigurationProvider extends ConfigurationProvider {

    /**
     * Creates the configuration based on XML definition files.
     * 
     * @param packageRef the reference package.
     * @param url the configuration URL.
     * @param shortcutUrl the shortcut configuration URL.
     * @return the configuration.
     * @throws ConfigurationException on error.
     */
    public ModuleConfiguration getConfiguration(Class packageRef,
                                                String url,
                                                String shortcutUrl) 
        throws ConfigurationException {

        return ConfigurationRegistry.getInstance().getConfiguration(
                packageRef, url, shortcutUrl);
    }

    public GUIRegistry getRegistry(Class packageRef, String url)
        throws ConfigurationException {

        return ConfigurationRegistry.getInstance().getRegistry(packageRef, url);
    }

}
