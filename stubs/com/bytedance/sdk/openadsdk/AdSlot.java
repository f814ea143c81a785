/* Stand-in for the Pangle ad SDK's AdSlot (SDK not served): an ad request; the blank-ad stand-in uses the count and banner size. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    int adCount = 1;
    float expressWidth, expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        // Creative options of the real SDK; blank ads ignore them.
        public Builder setCodeId(String codeId) { return this; }
        public Builder setDownloadType(int type) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        /** Banner size in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public AdSlot build() { return slot; }
    }
}
