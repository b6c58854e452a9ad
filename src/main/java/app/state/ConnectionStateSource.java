package app.state;

import app.connection.ConnectionState;

/**
 * Implementations that do not override getType report DISCONNECT.
 */
public interface ConnectionStateSource {
    default ConnectionState getType() {
        return ConnectionState.DISCONNECT;
    }
}
