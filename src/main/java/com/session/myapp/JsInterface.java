/*
 * Holds the name the object is exposed under, and getName returns it unchanged.
 */
package com.session.myapp;

/**
 * An object handed to the page's script, under the name it is built with.
 */
public class JsInterface {
    private String mName;

    public JsInterface(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
