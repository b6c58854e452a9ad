package app.services;

/**
 * Sends the SQM heartbeats while the app runs. ServiceLocator.sessionStore holds it;
 * HeartBeatScheduler implements it.
 */
public interface SessionStore {

    void tick();

    void start();

    void stop();

    void clear();

    void onLoggedOut();
}
