package unnamed;

public class LgtUserInfo {
}
