// Stand-in for the emoticon keyboard library's image URI schemes (not served).
package sj.keyboard.utils.imageloader;

public interface ImageBase {

    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

        private final String scheme;

        Scheme(String scheme) {
            this.scheme = scheme;
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && uri.toLowerCase().startsWith(s.scheme + "://")) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        /**
         * A local uri without its "scheme://" prefix; network uris stay whole, as loaders need them.
         */
        public String crop(String uri) {
            return this == UNKNOWN || this == HTTP || this == HTTPS ? uri : uri.substring(scheme.length() + 3);
        }

        public static String cropScheme(String uri) {
            return ofUri(uri).crop(uri);
        }
    }
}
