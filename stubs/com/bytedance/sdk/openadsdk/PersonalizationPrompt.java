/* Stand-in for the Pangle ad SDK's PersonalizationPrompt (SDK not served): the personalised-ads notice, which blank ads never carry. */
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
