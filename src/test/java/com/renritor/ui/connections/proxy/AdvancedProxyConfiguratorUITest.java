/*
 * Checks that the advanced proxy panel saves back what it loaded, and that it disables its
 * checkboxes when built for credentials-only editing. One instance loads a configuration and saves
 * it into a new one, whose property map is compared whole. A second instance is built under the
 * credentials-only intention and its checkboxes are inspected.
 */
package com.renritor.ui.connections.proxy;

import static com.renritor.ui.Widgets.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.junit.jupiter.api.Test;

class AdvancedProxyConfiguratorUITest {

    @Test
    void pacFlagsRoundTripAndAreReadOnlyForCredentials() {
        var shell = new Shell(Display.getDefault());
        var ui = new AdvancedProxyConfiguratorUI();
        ui.createControl(shell, null, () -> { });
        var loaded = new DBWHandlerConfiguration("proxy", null);
        // The input mixes the string "true" with a Boolean. The expected saved map holds Booleans
        // only, sets the two strategies missing here to false and adds socks-port 1080.
        loaded.setProperties(Map.of("pac_enabled", "true", "pac_strategy_env", true, "socks-host", "proxy.local"));
        ui.loadSettings(loaded);
        var saved = new DBWHandlerConfiguration("proxy", null);
        ui.saveSettings(saved);
        assertEquals(Map.of("pac_enabled", true, "pac_strategy_os", false, "pac_strategy_browser", false, "pac_strategy_env", true,
            "socks-host", "proxy.local", "socks-port", 1080), saved.getProperties());

        var limited = new AdvancedProxyConfiguratorUI();
        limited.setEditIntention(DBPConnectionEditIntention.CREDENTIALS_ONLY);
        // The limited UI gets its own composite so the checkbox search finds only its widgets, not
        // those of the first instance on the shell.
        var panel = new Composite(shell, SWT.NONE);
        limited.createControl(panel, null, () -> { });
        // Checkboxes are told from push buttons by the SWT.CHECK style bit, and every one of them
        // must be disabled.
        assertTrue(find(panel, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).noneMatch(Button::isEnabled));
        shell.dispose();
    }
}
