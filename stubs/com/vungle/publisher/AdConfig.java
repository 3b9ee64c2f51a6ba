/*
 * Stand-in for the Vungle SDK's play options (com.vungle.publisher.AdConfig).
 */
package com.vungle.publisher;

public class AdConfig {
}
