// Stand-in for the ad SDK (an outside ad service, not rebuilt here): it always answers "no ad".
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
