/*
 * Public fields of an account as the engine reports it.
 */
package com.belroria.blue.infra.models;

/**
 * An account as the engine lists it; its id is the account's uuid in the app.
 */
public class InfraAccount {
    public String id;
    public String email;
    public String name;
    public String description;
    public String avatarUrl;
}
