package com.valsaro.inputmethod.service.decoder.callback;

/**
 * @candidatePageInfoGetter的顶层接口
 */
public interface CandidatePageInfoGetter {

    /**
     * 获取当前页码
     * 
     * @return 当前页号
     */
    int getPageStartIndex();

    /**
     * 获取总页数
     * 
     * @return 总页数
     */
    int getPageCandidateCount();
}
