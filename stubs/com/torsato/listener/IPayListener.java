// Stand-in for the channel SDK's pay listener.
package com.torsato.listener;

public interface IPayListener {
    void onSuccess(String sdkOrderId, String cpOrderId, String extraParams);

    void onCancel(String cpOrderId);

    void onFailed(String cpOrderId, String message);
}
