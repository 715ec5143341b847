/*
 * Callbacks from BRReceiver: online devices, timed-out devices, and list clearing.
 */
package com.obrotix;

public interface IBRReceiver {
    /**
     * 当前在线的设备
     */
    void onReceive(final BRMsg device);

    /**
     * 超时移除的设备
     */
    void onRemove(final BRMsg device);

    /**
     * 清空列表
     */
    void onClear();
}
