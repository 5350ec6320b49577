package com.evvebex.sunflower.model.request;

/**
 * Body of PUT /authorizations/{user_id}. Nothing in the app sends it, so it carries no field.
 */
public class Relogin {
}
