// Stand-in for the org.soul framework's OpMode (not served by any registry): the called members only.
package org.soul.model.log.audit.enums;

public enum OpMode {

    AUTO("auto");

    private final String code;

    OpMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
