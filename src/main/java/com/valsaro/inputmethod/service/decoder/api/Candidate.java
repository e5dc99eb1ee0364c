package com.valsaro.inputmethod.service.decoder.api;

/**
 * Represents a candidate item.
 */
public interface Candidate {
    /**
     * Gets the candidate text.
     */
    String getText();

    /**
     * Gets the candidate score.
     */
    int getScore();
}
