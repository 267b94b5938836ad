package unnamed;

/**
 * A parsed information feed (news lists, user info).
 */
public interface InfoStruct {
}
