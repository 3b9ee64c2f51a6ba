package com.util;

/**
 * The SDK's logger: TJLogger under the name that com.fenrono uses.
 */
public class Logger extends TJLogger {
}
