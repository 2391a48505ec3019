/*
 * Runs the AccountSetupOAuthYahoo OAuth setup flow against another provider by overriding the
 * parent's configuration getters. It supplies its own domain, authorization, code, permission,
 * token and login URLs, API host, client credentials, login and error event ids, and account type
 * name. The page event id is inherited.
 */
package com.belroria.blue.activity.setup;

public class AccountSetupOAuthAOL extends AccountSetupOAuthYahoo {
    @Override
    public String getPageEventId() {
        return super.getPageEventId();
    }

    @Override
    public String getDomain() {
        return "aol.com";
    }

    @Override
    public String getLoginEventId() {
        return "e237";
    }

    @Override
    public String getPermissionUrl() {
        return "https://api.login.aol.com/oauth2/permission";
    }

    @Override
    public String getCodeUrl() {
        return "https://api.login.aol.com/oauth2/code";
    }

    @Override
    public String getClientId() {
        return "YOUR_AOL_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_AOL_CLIENT_SECRET";
    }

    @Override
    public String getApiHost() {
        return "api.login.aol.com";
    }

    @Override
    public String getAuthUrl() {
        return "https://api.login.aol.com/oauth2/request_auth";
    }

    @Override
    public String getErrorEventId() {
        return "e4652";
    }

    @Override
    public String getTokenUrl() {
        return "https://api.login.aol.com/oauth2/get_token";
    }

    @Override
    public String getLoginUrl() {
        return "https://login.aol.com/";
    }

    @Override
    public String getAccountTypeName() {
        return "add_aol_account";
    }
}
