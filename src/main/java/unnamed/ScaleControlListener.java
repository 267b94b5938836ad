/*
 * Lifecycle callbacks: start, stop, resume, pause and destroy.
 */
package unnamed;

public interface ScaleControlListener {

    void onStart();
    
    void onStop();
    
    void onResume();
    
    void onPause();
    
    void onDestroy();

}
