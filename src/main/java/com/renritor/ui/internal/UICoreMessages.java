/*
 * Holds the localized user-interface strings as public static fields that other classes read
 * directly. The static initializer passes the class to NLS.initializeMessages. That call looks up
 * the properties bundle named by BUNDLE_NAME and assigns each field the value whose key equals the
 * field's name. Nothing else writes the fields, and the class has no methods of its own. A string
 * is added by declaring a field here and putting the same key into the bundle files.
 */
package com.renritor.ui.internal;

import org.eclipse.osgi.util.NLS;

public class UICoreMessages extends NLS {
    /**
     * NLS resolves this base name to ui_messages.properties in the com.renritor.ui.internal
     * package on the classpath. It tries locale-specific variants such as
     * ui_messages_de.properties first and falls back to the base file for keys they lack.
     */
    private static final String BUNDLE_NAME = "com.renritor.ui.internal.ui_messages"; //$NON-NLS-1$

    /**
     * The field name is the lookup key and must match the properties key exactly, including case.
     * If a field has no key, NLS still assigns it a placeholder text that names the missing key
     * and logs a warning, so the gap shows up in the interface instead of as a null.
     */
    public static String password_incorrect_message;

    /**
     * The fields must stay public, static and non-final, because NLS sets them reflectively after
     * class loading. A final field could not receive its bundle value.
     */
    public static String secure_storage_global_required_message;
    public static String project_configuration_flush_title;
    public static String project_secrets_read_error;
    public static String project_metadata_save_error;
    public static String secret_configurator_error_title;
    public static String secret_configurator_error_message;
    public static String secret_configuration_save_title;
    public static String secret_configuration_delete_title;
    public static String secret_configuration_delete_error;
    public static String connection_editor_secret_parameters;
    public static String connection_editor_secret_configuration;
    public static String connection_editor_secret_configuration_tip;
    public static String connection_editor_secret_configuration_none;
    public static String connection_editor_secret_name;
    public static String pref_page_security_group_secret_data;

    /**
     * NLS can report bundle keys that match no field as unused. Removing a field without removing
     * its key leaves a stale entry rather than an error.
     */
    public static String k8s_tunnel_configuration;
    public static String k8s_tunnel_configure;
    public static String k8s_configuration;
    public static String k8s_configuration_path;
    public static String k8s_context;
    public static String k8s_load_contexts;
    public static String k8s_namespace;
    public static String k8s_load_namespaces;
    public static String k8s_resource;
    public static String k8s_resource_hint;
    public static String k8s_find_resource;
    public static String k8s_port;
    public static String k8s_requirements;
    public static String k8s_test_forwarding;
    public static String k8s_port_hint;
    public static String k8s_contexts_error;
    public static String k8s_namespaces_error;
    public static String k8s_missing_resource_title;
    public static String k8s_missing_resource_message;

    /**
     * All values are assigned once, in the static initializer. The JVM runs that block before any
     * field is first read, so callers never see the fields unset.
     */
    public static String k8s_test_connection;
    public static String k8s_instantiate_tunnel;
    public static String k8s_initialize;
    public static String k8s_close_tunnel;
    public static String k8s_resources;
    public static String k8s_resource_name;
    public static String k8s_resource_type;
    public static String pref_page_kubernetes_title;
    public static String pref_page_kubernetes_settings;
    public static String pref_page_kubernetes_path;

    /**
     * The locale is fixed when the class initializes. A later change of locale in the running
     * process does not reload these values.
     */
    public static String pref_page_security_group_encryption_method;
    public static String pref_page_security_group_secret_data_hint;
    public static String pref_page_security_group_secret_type_hint;
    public static String pref_page_security_data_global;
    public static String pref_page_security_data_global_hint;
    public static String pref_page_security_data_database_credentials;
    public static String pref_page_security_data_database_credentials_hint;
    public static String pref_page_security_change_password_button;
    public static String pref_page_security_recover_password_button;
    public static String pref_page_security_remove_password_button;
    public static String pref_page_security_remove_password_title;
    public static String pref_page_security_remove_password_text;
    public static String pref_page_security_secure_storage_button;
    public static String pref_page_security_group_provider;
    public static String pref_page_security_check_bouncy_castle;
    public static String pref_page_security_text_bouncy_castle;

    /**
     * Names with an uppercase prefix are ordinary keys, and their properties entries must use the
     * same capitalization.
     */
    public static String XMLPresentation_e_create_xml;
    public static String XMLPresentation_e_create_xml_new;

    /**
     * Renaming any of these fields also requires renaming the key in every localized properties
     * file. Otherwise that locale falls back to the base value or to the missing-key placeholder.
     */
    public static String pref_page_resultset_presentation_json_group;
    public static String pref_page_resultset_presentation_json_collapse_objects_label;
    public static String pref_page_resultset_presentation_json_collapse_objects_tip;
    public static String pref_page_resultset_presentation_json_collapse_arrays_label;
    public static String pref_page_resultset_presentation_json_collapse_arrays_tip;
    public static String pref_page_resultset_presentation_json_collapse_nested_objects_label;
    public static String pref_page_resultset_presentation_json_collapse_nested_objects_tip;

    /**
     * Each field holds exactly one string. If the text needs arguments, the caller must substitute
     * them, for example with NLS.bind.
     */
    public static String pref_page_trust_table_validity;
    public static String pref_page_trust_table_entry;
    public static String pref_page_trust_table_type;
    public static String pref_page_trust_table_key_size;
    public static String pref_page_trust_table_expiry;
    public static String pref_page_trust_table_last_modified;
    public static String pref_page_trust_button_import;
    public static String pref_page_trust_button_import_dialog_title;
    public static String pref_page_trust_button_import_dialog_cert_name;
    public static String pref_page_trust_button_import_dialog_cert_path;
    public static String pref_page_trust_button_import_dialog_cert_open_message;
    public static String pref_page_trust_dialog_confirm_delete_title;
    public static String pref_page_trust_dialog_confirm_delete_message;
    public static String pref_page_trust_dialog_restart_title;
    public static String pref_page_trust_dialog_restart_message;

    /**
     * Long descriptive names are used verbatim as keys, so the properties files repeat them
     * character for character.
     */
    public static String pref_page_project_security_project_password_label;
    public static String pref_page_project_security_project_password_details;
    public static String pref_page_project_security_project_password_set_label;
    public static String pref_page_project_security_project_password_clear_label;
    public static String pref_page_project_security_project_password_confirm_clear_title;
    public static String pref_page_project_security_project_password_confirm_clear_label;
    public static String pref_page_project_security_project_password_changed_label;
    public static String pref_page_project_security_project_password_configuration_encrypt_label;
    public static String pref_page_project_security_project_password_configuration_encrypt_details;
    public static String pref_page_project_security_project_password_configuration_encrypt_tooltip;
    public static String pref_page_project_security_project_password_validation_title;
    public static String pref_page_project_security_project_password_validation_message;
    public static String pref_page_project_security_project_password_validation_service_error_title;
    public static String pref_page_project_security_project_password_validation_service_error_message;
    public static String pref_page_project_security_project_password_datasource_not_loaded_error;
    public static String pref_page_project_security_project_password_remove_confirm_title;
    public static String pref_page_project_security_project_password_clear_confirm_message;
    public static String pref_page_project_security_project_password_remove_confirm_message;
    public static String pref_page_project_security_project_password_remove_encrypted_confirm_message;
    public static String pref_page_project_security_project_password_change_confirm_title;
    public static String pref_page_project_security_project_password_change_confirm_message;
    public static String pref_page_project_security_project_password_set_confirm_title;
    public static String pref_page_project_security_project_password_set_confirm_message;
    public static String pref_page_project_security_project_password_resolve_error_title;
    public static String pref_page_project_security_project_password_resolve_error_message;
    public static String pref_page_project_security_project_password_resolve_error_details;

    /**
     * A field can be declared anywhere in the class. NLS matches by name only, not by declaration
     * order or grouping.
     */
    public static String pref_page_kubectl_path_tip;

    /**
     * The blank-line groups in this class only organize the source. They have no effect on
     * loading.
     */
    public static String panel_subcollections_filter_label;
    public static String panel_subcollections_table_info;
    public static String panel_subcollections_create_subcollection;
    public static String password_dialog_label;
    public static String password_dialog_show_checkbox_label;
    public static String password_dialog_password_management_link;
    public static String password_dialog_password_recovery_link;
    public static String password_dialog_password_recovery_dialog_title;
    public static String password_dialog_password_recovery_dialog_msg;

    // Secret management messages
    public static String vault_server_url_label;
    /**
     * Some of these fields sit under an existing comment. They follow the same name-equals-key
     * rule as every other field in the class.
     */
    public static String vault_auth_type_label;
    public static String vault_token_group_label;
    public static String vault_password_group_label;
    public static String vault_jwt_group_label;
    public static String vault_oauth_group_label;
    public static String vault_token_label;
    public static String vault_username_label;
    public static String vault_password_label;
    public static String vault_jwt_provider_label;
    public static String vault_jwt_provider_tooltip;
    public static String vault_jwt_role_label;
    public static String vault_jwt_role_tooltip;
    public static String vault_oauth_auth_url_label;
    public static String vault_oauth_token_url_label;
    public static String vault_oauth_callback_url_label;
    public static String vault_oauth_callback_port_label;
    public static String vault_oauth_client_id_label;
    public static String vault_oauth_client_secret_label;
    
    // CyberArk secret management messages
    public static String cyberark_server_url_label;
    /**
     * Adding a label here without a matching bundle entry still compiles. The gap shows up only at
     * runtime as the placeholder text.
     */
    public static String cyberark_account_label;
    public static String cyberark_username_label;
    public static String cyberark_api_key_label;
    public static String cyberark_policy_branch_label;
    public static String cyberark_trust_certificate_label;
    public static String cyberark_global_configuration_label;

    // Shared secret management and confirmation messages
    public static String connection_editor_secret_configuration_web_unsupported_warning;
    /**
     * These entries load in the same single pass as the rest of the class, so they are ready as
     * soon as any field is read.
     */
    public static String preference_page_disabled_secret_management;
    public static String collection_delete_confirm_title;
    public static String collection_delete_confirm_message;
    public static String secret_configuration_delete_confirm_title;
    public static String secret_configuration_delete_confirm_message;
    public static String password_reset_confirm_button;
    public static String project_protection_confirm_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, UICoreMessages.class);
    }

    /**
     * The private constructor stops the class from being instantiated. NLS fills the static fields
     * through the class object passed in the static block, so no instance is ever needed.
     */
    private UICoreMessages() {}
}
