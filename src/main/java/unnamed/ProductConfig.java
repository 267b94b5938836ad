package unnamed;

/** Build flavour: the hx build registers and accepts pushes under app id "137", others "138". */
public class ProductConfig {
    public static boolean isHxBuild = true;
}
