package com.galteza.vpn.fragment;

/**
 * Marks the account screens (login and register).
 */
public interface AuthFragment {
}
