// Stand-in for Alibaba's orange config and alivfs cache SDKs (com.taobao): no config is pushed, nothing is cached.
package com.taobao.orange;

public interface OrangeConfigListenerV1 {
}
