/*
 * Declares an empty final class with no members.
 */
package com.valsaro.privacy.holder;

public final class PrivacyHolder {
}
