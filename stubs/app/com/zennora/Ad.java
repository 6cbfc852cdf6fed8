/*
 * Stand-in for the ad network's ad object (an outside ad service, not rebuilt here). The
 * stand-in AdManager never loads one.
 */
package com.zennora;

public class Ad {
}
