/* Stand-in for the Pangle ad SDK's TTAdConstant (SDK not served). */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_UNKNOWN = -1;
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
