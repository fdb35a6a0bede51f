package com.lanvebex.authoring.utils;

import matrix.db.Context;

/**
 * The signed-in user's kernel context, as the authoring services use it: start() begins the
 * transaction of a job and stop() commits it.
 */
public class DMUUserContext {

    private final Context _context;

    public DMUUserContext(Context context) {
        _context = context;
    }

    public Context get() {
        return _context;
    }

    public void start() {
        _context.start(true);
    }

    public void stop() {
        _context.commit();
    }
}
