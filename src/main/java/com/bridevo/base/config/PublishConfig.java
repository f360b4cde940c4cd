package com.bridevo.base.config;

/**
 * 发布配置: build and channel constants, and the feature switches of this build.
 */
public final class PublishConfig {

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    /** 渠道, sent to the web pages as the "source" header. */
    public static final String SOURCE = "official";

    public static final String VERSION_NAME = "1.0";

    /** 产品id, sent as "product" and as appid/channeltype in the task and update urls. */
    public static final String APP_ID = "1";

    public static final String WEBVIEW_PAY_FLAG = "1";

    /** Avatars go through the clip screen instead of the plain picker. */
    public static final boolean AVATAR_CLIP = true;

    /** Greetings ("like") are kept as group greetings instead of notices. */
    public static final boolean USE_GOUDA_LAN_LIB = false;

    /** The splash loads and caches its background from the server. */
    public static final boolean ONLINE_START_BG = true;

    public static final String RECOMMEND_ID_START = "1";

    private static final FeatureBuilder FEATURE_BUILDER = new FeatureBuilder(0, 1);

    private PublishConfig() {
    }

    public static FeatureBuilder getFeatureBuilder() {
        return FEATURE_BUILDER;
    }

    /**
     * Layout switches: registStyle 1 is the alternate register guide; homeRecommendSwitchType 1 is
     * the grid of recommended users, 3 the list.
     */
    public static class FeatureBuilder {

        private final int registStyle;
        private final int homeRecommendSwitchType;

        FeatureBuilder(int registStyle, int homeRecommendSwitchType) {
            this.registStyle = registStyle;
            this.homeRecommendSwitchType = homeRecommendSwitchType;
        }

        public int getRegistStyle() {
            return registStyle;
        }

        public int getHomeRecommendSwitchType() {
            return homeRecommendSwitchType;
        }
    }
}
