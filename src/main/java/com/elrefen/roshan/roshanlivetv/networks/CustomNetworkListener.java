/*
 * Callback contract that delivers one parsed page of channels with its next page number and total
 * page count, or an error or a cancel.
 */
package com.elrefen.roshan.roshanlivetv.networks;

import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;

import java.util.ArrayList;

public interface CustomNetworkListener {

    public void onSuccess(ArrayList<LiveChannels> channels, int nextPage, int totalPages);

    public void onError(String message);

    public void onCancel();
}
