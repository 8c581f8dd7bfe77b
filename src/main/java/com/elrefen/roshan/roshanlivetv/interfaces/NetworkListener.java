/*
 * Callback contract for a string network result, an error or a cancel.
 */
package com.elrefen.roshan.roshanlivetv.interfaces;

public interface NetworkListener {

    void onSuccess(String data);

    void onError(String error);

    void onCancel();
}
