/*
 * A validation failure that carries either a plain message or a nonzero string resource id, which
 * is turned into text only when getMessage is called.
 */
package net.calretor.everdrop.core.exception;

import net.calretor.everdrop.core.App;

public class ValidateException extends Exception {
    int rid = 0;

    public ValidateException(int rid) {
        this.rid = rid;
    }

    public ValidateException (Exception ex) {
        super(ex);
    }

    public ValidateException (String message) {
        super(message);
    }

    public int getMsgRid() {
        return rid;
    }
    /**
     * When rid is 0, falls back to the superclass message, which is null for an instance built
     * with the rid constructor and a value of 0.
     */
    public String getMessage() {
        if(rid != 0) {
            return App.getInstance().getApplicationContext().getString(rid);
        } else {
            return super.getMessage();
        }
    }
}
