package com.renritor.model.datasource.parameters;

import java.util.function.Supplier;

import org.jkiss.dbeaver.model.auth.SMSession;

/**
 * A secret parameters provider: makes its configurations and drops the credentials it cached for them.
 */
public class DBPParametersProvider {

    private final Supplier<? extends DBPParametersConfiguration> configurationFactory;

    public DBPParametersProvider(Supplier<? extends DBPParametersConfiguration> configurationFactory) {
        this.configurationFactory = configurationFactory;
    }

    public DBPParametersConfiguration createDefaultConfiguration() {
        return configurationFactory.get();
    }

    /**
     * Credentials are cached only once a provider has logged in to its server. These providers
     * only edit and store configurations and never log in, so no session holds anything to drop.
     */
    public void invalidateCredentials(SMSession session, DBPParametersConfiguration configuration) {
    }
}
