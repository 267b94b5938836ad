package unnamed;

/** Data kept for the current session (ManagerRegistry.getSessionData). */
public class SessionData {
}
