/*
 * Maps a numeric share type to a new strategy wrapped in ShareDecorator, or to null when no case
 * matches. Each call builds a fresh strategy, so listener, callback and WeChat api state are not
 * carried from one call to the next. The result is also kept in a static field that the next call
 * overwrites.
 */
package com.valsaro.share;

/**
 * 分享工厂
 */
public final class ShareFactory {
    private static ShareDecorator instance;

    /**
     * 创建分享装饰类
     */
    public static ShareStrategy create(int id) {
        // The handled ids are 2, 3, 6, 9, 12, 14 and 15. For example, 6 yields a decorated
        // ClipboardShare and 7 yields null, so callers have to check the result.
        switch (id) {
            case 2:
                instance = new ShareDecorator(new WeChatShare());
                break;
            case 3:
                instance = new ShareDecorator(new WeChatTimelineWebpageShare());
                break;
            case 9:
                instance = new ShareDecorator(new WeChatTimelineImageShare());
                break;
                // 分享剪切板
            case 6:
                instance = new ShareDecorator(new ClipboardShare());
                break;
            case 12:
                instance = new ShareDecorator(new WeChatMiniProgramShare());
                break;
            // 假分享，不做任何处理
            case 15:
                instance = new ShareDecorator(new NoopShare());
                break;
            // 微信订阅
            case 14:
                instance = new ShareDecorator(new WeChatSubscribeShare());
                break;
            default:
                // Resetting the field here means an unknown id returns null instead of the
                // strategy from the previous call.
                instance = null;
        }
        return instance;
    }
}
