/*
 * Stand-in for the evdaro framework enum com.evdaro.framework.core.domain.enums.Environment.
 */
package com.evdaro.framework.core.domain.enums;

public enum Environment {
    DEV, BETA, PROD
}
