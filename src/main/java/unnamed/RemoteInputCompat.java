/*
 * Converts notification reply inputs between the support-library RemoteInput form and the
 * framework android.app.RemoteInput. Each field is copied across in turn: result key, label,
 * choices, free-form flag and extras. The compat direction relies on a factory from the caller to
 * allocate the array and build each instance. The intent helpers delegate to the framework
 * RemoteInput, and compat inputs are converted first when results are added.
 */
package unnamed;

import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInputCompatBase;

public class RemoteInputCompat {
    /** Helper method to convert an array of compat RemoteInputs into an array of framework
     *  RemoteInputs. */
    public static RemoteInput[] toFrameworkInputs(RemoteInputCompatBase.RemoteInput[] remoteInputs) {
        // A null array maps to null, and an empty array gives an empty result of the same length.
        if (remoteInputs == null) return null;
        RemoteInput[] result = new RemoteInput[remoteInputs.length];
        for (int i = 0; i < remoteInputs.length; i++) {
            RemoteInputCompatBase.RemoteInput remoteInput = remoteInputs[i];
            result[i] = new RemoteInput.Builder(remoteInput.getResultKey())
                    .setLabel(remoteInput.getLabel())
                    .setChoices(remoteInput.getChoices())
                    .setAllowFreeFormInput(remoteInput.getAllowFreeFormInput())
                    .addExtras(remoteInput.getExtras())
                    .build();
        }
        return result;
    }

    public static RemoteInputCompatBase.RemoteInput[] toCompatInputs(
            RemoteInput[] remoteInputs,
            RemoteInputCompatBase.RemoteInput.Factory factory) {
        if (remoteInputs == null) {
            return null;
        }
        // The factory creates the typed array, so the caller, not this class, chooses the concrete
        // compat type.
        RemoteInputCompatBase.RemoteInput[] result = factory.newArray(remoteInputs.length);
        for (int i = 0; i < remoteInputs.length; i++) {
            RemoteInput remoteInput = remoteInputs[i];
            result[i] = factory.build(remoteInput.getResultKey(), remoteInput.getLabel(),
                    remoteInput.getChoices(), remoteInput.getAllowFreeFormInput(),
                    remoteInput.getExtras());
        }
        return result;
    }

    public static Bundle getResultsFromIntent(Intent intent) {
        return RemoteInput.getResultsFromIntent(intent);
    }

    public static void addResultsToIntent(RemoteInputCompatBase.RemoteInput[] remoteInputs,
                                          Intent intent, Bundle results) {
        // The compat inputs are converted first because the framework method accepts only
        // framework RemoteInput instances.
        RemoteInput.addResultsToIntent(toFrameworkInputs(remoteInputs), intent, results);
    }
}
