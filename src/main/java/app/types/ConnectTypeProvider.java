package app.types;

import app.connection.ConnectionType;

public interface ConnectTypeProvider {

    /**
     * Implementers report CONNECT unless they override this default.
     */
    default ConnectionType getType() {
        return ConnectionType.CONNECT;
    }

}
