/*
 * Runs kubectl get services,pods as JSON and flattens the result into one item per resource port.
 * A service gives the port field of each of its ports, and a pod gives the containerPort of each
 * port in each container. A resource without ports still gets one item, with a null port name and
 * port 0. Any JSON shape the code does not expect becomes a DBException.
 */
package com.renritor.model.net.k8s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The services and pods of the configured namespace, one item per port (port 0 for a resource without ports).
 */
public class K8SServiceInfo {

    public record PortInfo(String name, int port) {
    }

    public record K8sInfoItem(String svcName, PortInfo portInfo, K8SResourceType resourceType) {
    }

    private final List<K8sInfoItem> items;

    private K8SServiceInfo(List<K8sInfoItem> items) {
        this.items = items;
    }

    public List<K8sInfoItem> getK8sInfoItems() {
        return items;
    }

    public static K8SServiceInfo geResourceInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        String output = KubeCtrlExecutor.executeCommand(monitor, configuration, true, "get", "services,pods", "--output=json");
        List<K8sInfoItem> items = new ArrayList<>();
        try {
            for (JsonElement element : JsonParser.parseString(output).getAsJsonObject().getAsJsonArray("items")) {
                JsonObject resource = element.getAsJsonObject();
                // The kind is upper-cased into an enum name, so "Service" gives SERVICE. Any other
                // kind makes valueOf throw, which fails the whole list.
                K8SResourceType type = K8SResourceType.valueOf(resource.get("kind").getAsString().toUpperCase());
                String name = resource.getAsJsonObject("metadata").get("name").getAsString();
                JsonObject spec = resource.getAsJsonObject("spec");
                List<PortInfo> ports = new ArrayList<>();
                if (type == K8SResourceType.SERVICE) {
                    addPorts(ports, spec, "port");
                } else if (spec.has("containers")) {
                    for (JsonElement container : spec.getAsJsonArray("containers")) {
                        addPorts(ports, container.getAsJsonObject(), "containerPort");
                    }
                }
                if (ports.isEmpty()) {
                    // This placeholder keeps a resource without ports in the list as a row with
                    // port 0.
                    ports.add(new PortInfo(null, 0));
                }
                for (PortInfo port : ports) {
                    items.add(new K8sInfoItem(name, port, type));
                }
            }
        } catch (RuntimeException e) {
            // Parse errors, missing fields and unknown kinds all surface as runtime exceptions and
            // are caught here.
            throw new DBException("Cannot read the resource list of kubectl: " + e.getMessage(), e);
        }
        return new K8SServiceInfo(items);
    }

    private static void addPorts(List<PortInfo> ports, JsonObject owner, String portField) {
        if (owner.has("ports")) {
            for (JsonElement element : owner.getAsJsonArray("ports")) {
                JsonObject port = element.getAsJsonObject();
                // A port without a name gets a null name. A missing port number throws, and
                // geResourceInfo reports that as a DBException.
                ports.add(new PortInfo(port.has("name") ? port.get("name").getAsString() : null, port.get(portField).getAsInt()));
            }
        }
    }
}
