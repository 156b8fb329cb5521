// Stand-in for the host platform: a user session (the workspace's session), which caches credentials per user.
package org.jkiss.dbeaver.model.auth;

public interface SMSession {
}
