/*
 * Declares one operation that configures a remote file system and reports a boolean result.
 */
package com.renritor.ui;

public interface UIServiceRemoteFS {

     boolean configureRemoteFS();

}
