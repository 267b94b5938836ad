package unnamed;

/** The slot HexinApplication keeps for app-wide configuration (HexinApplication.globalConfig). */
public class GlobalConfig {
}
