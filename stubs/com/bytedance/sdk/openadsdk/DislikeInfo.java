/* Stand-in for the Pangle ad SDK's DislikeInfo (SDK not served): the reasons offered for closing an ad. */
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;
import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords = Arrays.asList(
            new FilterWord("不感兴趣"),
            new FilterWord("内容质量差", new FilterWord("低俗"), new FilterWord("虚假"), new FilterWord("画面不适")),
            new FilterWord("重复出现"));

    DislikeInfo() {}

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    /** Blank ads are not personalised. */
    public PersonalizationPrompt getPersonalizationPrompt() {
        return null;
    }
}
