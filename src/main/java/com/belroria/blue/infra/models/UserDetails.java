/*
 * Public fields carrying the sign‑in result; being Serializable lets it travel in an Intent or
 * Bundle.
 */
package com.belroria.blue.infra.models;

import java.io.Serializable;

/**
 * The credentials a sign-in screen hands back for an account, sent to the engine to authenticate it.
 */
public class UserDetails implements Serializable {
    public String email;
    public String name;
    public String accessToken;
    public String refreshToken;
}
