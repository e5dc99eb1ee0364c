/*
 * Gson-mapped remote configuration whose field initializers act as defaults when a key is missing.
 * Most switches are ints where 0 means off and 1 means on.
 */
package com.valsaro.minebex.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model.MineBexBaseModel;

import java.util.List;

public class RemoteConfig extends MineBexBaseModel {

    /**
     * Defaults to 1 when the key is absent.
     */
    @Expose
    @SerializedName("http_dns_type_340")
    public int httpDnsType340 = 1;

    //是否检查frame skip，(0 : 不开启, 1 : 开启)
    @SerializedName("frame_skip_check_on")
    public int frameSkipCheckOn = 1;

    //广告缓存过期时间(秒)
    @SerializedName("ads_memory_cache_expire_time")
    public int adsMemoryCacheExpireTime = 10 * 60;

    //hybrid缓存刷新间隔
    @SerializedName("hybrid_cache_repeat_interval")
    public int hybridCacheRepeatInterval = 60;

    /**
     * Defaults to 1, so this switch is on unless the server sends 0.
     */
    @Expose
    @SerializedName("not_modify_switchon")
    public int notModifySwitchOn = 1;

    @Expose
    @SerializedName("use_monitor")
    public int useMonitor = 1;

    //全局自动化数据释放开关（0：关闭，1：开启）
    @Expose
    @SerializedName("auto_data_switch")
    public int autoDataSwitch = 0;

    //统一缓存开关（0：关闭，1：开启）
    @Expose
    @SerializedName("load_cache_switch")
    public int loadCacheSwitch = 0;

    //Log文本日志记录开关（0：关闭，1：开启）
    @Expose
    @SerializedName("open_mars_xlog")
    public int openMarsXlog = 0;

    //Log服务器上报开关（0：关闭，1：开启）
    @Expose
    @SerializedName("open_xlog_server_report")
    public int openXlogServerReport = 1;

    /**
     * A boolean rather than an int switch, so the server must send true or false here.
     */
    @Expose
    @SerializedName("upyun_upload_http_enable")
    public boolean upyunUploadHttpEnable = true;

    //Log服务端上报开关 （0：关闭，1：开启）
    @Expose
    @SerializedName("open_xlog_track_report")
    public int openXlogTrackReport = 1;

    //Host分布式开关（0：关闭，1：开启）
    @Expose
    @SerializedName("open_host_switch")
    public int openHostSwitch = 1;

    /**
     * Defaults to 1, so this switch is on unless the server sends 0.
     */
    @Expose
    @SerializedName("open_target_frame_statistics")
    public int openTargetFrameStatistics = 1;

    //h5请求拦截器(0:关闭 1:开启)
    @Expose
    @SerializedName("open_h5_request_interceptor")
    public int openH5RequestInterceptor = 0;

    /**
     * No default; stays null unless the server supplies it.
     */
    @Expose
    @SerializedName("input_host")
    public String inputHost;

    /**
     * No default; stays null unless the server supplies it.
     */
    @Expose
    @SerializedName("beidian_host")
    public String beidianHost;

    /**
     * 配置拉取类型
     */
    @SerializedName("config_pull_types")
    public List<ConfigPullType> configPullTypes;

    /**
     * HOTFIX
     */
    @Expose
    @SerializedName("hotfix")
    public String hotfix;

    /**
     * 是否启用msgpack编码
     */
    @Expose
    @SerializedName("enable_msgpack")
    public boolean enableMsgpack;
}
