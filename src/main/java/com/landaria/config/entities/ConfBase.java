package com.landaria.config.entities;

/**
 * A part of the config. Gson fills its fields from the config JSON, then validateFields gives every
 * missing or invalid field its default.
 */
public abstract class ConfBase {
    public abstract void validateFields();
}
