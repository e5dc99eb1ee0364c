/*
 * Configuration that Analytics reads in its constructor for the serializer, extra-field enrichers,
 * session info, important-event filters and validators. getPriority is called once for each upload
 * batch.
 */
package com.minebex.common.analyse;

import com.minebex.common.analyse.validator.EventValidator;
import com.minebex.common.analyse.plugin.Enricher;
import com.minebex.common.analyse.plugin.EventFilter;
import com.minebex.common.analyse.plugin.JsonSerializer;
import com.minebex.common.analyse.plugin.SessionInfo;

import java.util.List;

public interface AnalyseConfig {

    /**
     * 数据序列化工具
     */
    public JsonSerializer getSerializer();

    /**
     * 上报数据, 返回状态码
     */
    public int getPriority(String eventType, String page);

    /**
     * 事件附加字段选择
     */
    public List<Enricher> getEnrichers();

    /**
     * 会话信息
     */
    public SessionInfo getSessionInfo();

    /**
     * 重要事件过滤器
     */
    public List<EventFilter> getFilters();

    /**
     * 事件校验器
     */
    public List<EventValidator> getValidators();

}
