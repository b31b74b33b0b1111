/*
 * Stand-in for the Tencent GDT ad SDK's com.qq.e.comm.pi.RVADI, the reward-video ad delegate that the
 * SDK core provides. Plain: no ads are loaded here.
 */
package com.qq.e.comm.pi;

public interface RVADI {
    void loadAD();
}
