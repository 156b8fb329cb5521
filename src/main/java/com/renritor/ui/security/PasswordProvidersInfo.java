/*
 * Holds every known provider and the one in effect, which may be null.
 */
package com.renritor.ui.security;

import org.eclipse.equinox.internal.security.storage.friends.PasswordProviderDescription;

public record PasswordProvidersInfo(PasswordProviderDescription[] providers, PasswordProviderDescription selectedProvider) {
}
