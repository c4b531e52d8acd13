package com.quabedor.utils;

/**
 * The stylesheets and scripts injected into pages. toString() is the asset file name.
 */
public enum ScriptsEnum {
    CSSTYLE("style.css"),
    CSSTYLEMBASIC("style_mbasic.css"),
    JQUERY("jquery.min.js"),
    JSCRIPT("script.js"),
    LOGOUT("logout.js");

    private final String fileName;

    ScriptsEnum(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return fileName;
    }
}
