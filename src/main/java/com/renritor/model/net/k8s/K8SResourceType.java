package com.renritor.model.net.k8s;

/**
 * The kinds of cluster resources a port can be forwarded to; the title is the resource kind.
 */
public enum K8SResourceType {
    SERVICE("Service"),
    POD("Pod");

    private final String title;

    K8SResourceType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
