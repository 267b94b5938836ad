package unnamed;

/**
 * Implements the PageComponent callbacks with empty bodies, for use where a page component is
 * required but no reaction to lifecycle, lock or parameter events is needed.
 */
public class NoOpPageListener implements PageComponent {

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam data) {
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onActivity() {
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }


    @Override
    public void onPageFinishInflate() {

    }
}
