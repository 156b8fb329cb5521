package com.renritor.model.security;

import org.jkiss.dbeaver.DBException;

/**
 * Checks a new password; the exception's message tells what is wrong with it.
 */
public interface DBPasswordValidator {

    void validate(String password) throws DBException;
}
